package se.dravavia.tesapp.background.sending;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Random;

import timber.log.Timber;
import se.dravavia.android.network.crypto.StreamCipher;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.connection.MmpRegistrationPost;

public final class MmpSender extends AsyncTask {
	private static String mmpHost = "mmp.example";
	private static int mmpPort = 5228;
	
	@Override
	protected final Object doInBackground(Object[] args) {
		MmpRegistrationPost[] argsTyped = (MmpRegistrationPost[])args;
		return sendToMmp(argsTyped);
	}
	
	private static String sendToMmp(MmpRegistrationPost... args) {
		Socket socket = null;
		DataOutputStream dataOutputStream = null;
		
		try {
			Timber.d("Try to connect to MMP");
			socket = new Socket(mmpHost, mmpPort);
			Timber.d("Connected to MMP");
		
			dataOutputStream = new DataOutputStream(socket.getOutputStream());
			String xml = buildMessageXml(args[0]);
			dataOutputStream.writeUTF(xml);
			dataOutputStream.flush();

			Thread.sleep(5000);
		} catch (Exception e) {
			Timber.e(e, "Exception when connecting to MMP");
		} finally {
			if (socket != null) {
				try {
					Timber.d("Close Socket");
					socket.close();
				} catch (IOException e) {
					Timber.w(e, "Close socket failed");
				}
			}
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException e) {
					Timber.w(e, "Close dataOutputStream");
				}
			}
		}
		return null;
	}
	
	private static String buildMessageXml(MmpRegistrationPost msg) {
		try {
			Random random = new Random();
            StringBuilder output = new StringBuilder();
	        output.append("<?xml version=\"1.0\"?>");
	        output.append("<Post>");
            output.append("<MessageID>").append(random.nextInt(1000) + 1).append("</MessageID>");
            output.append("<DateTime>").append(msg.dateFormat.format(System.currentTimeMillis())).append("</DateTime>");
            output.append("<MmpEvent>").append(msg.messageType.name()).append("</MmpEvent>");
            output.append("<Data>");
            output.append("<MmpRegToken>");
                output.append("<AppType>").append(msg.clientType).append("</AppType>");
                output.append("<AppVersion>").append(msg.appNameAndVersion).append("</AppVersion>");
                output.append("<ConnectionType>").append(msg.networkType).append("</ConnectionType>");
                output.append("<LoggedIn>").append(msg.loggedIn).append("</LoggedIn>");
                output.append("<UserName>").append(msg.userName).append("</UserName>");
                output.append("<Token>").append(msg.token).append("</Token>");
            output.append("</MmpRegToken>");
            output.append("<ServerInfo>");
            if(!msg.primaryAddress.isEmpty())
            {
                output.append("<Server>");
                    output.append("<Type>").append("Primary").append("</Type>");
                    output.append("<Address>").append(msg.primaryAddress).append("</Address>");
                    output.append("<Port>").append(msg.primaryPort).append("</Port>");
                    output.append("<Transport>").append(msg.primaryTransport).append("</Transport>");
                output.append("</Server>");
            }

            if (!msg.secondaryAddress.isEmpty()) {
                output.append("<Server>");
                    output.append("<Type>").append("Secondary").append("</Type>");
                    output.append("<Address>").append(msg.secondaryAddress).append("</Address>");
                    output.append("<Port>").append(msg.secondaryPort).append("</Port>");
                    output.append("<Transport>").append(msg.secondaryTransport).append("</Transport>");
                output.append("</Server>");
            }

            if (msg.extraArgs != null) {
                for (String argument : msg.extraArgs) {
                    output.append("<Dm80Uuid>").append(argument).append("</Dm80Uuid>");
                }
            }

            output.append("</ServerInfo>");
            output.append("<DeviceInfo>");
                output.append("<Manufacturer>").append(msg.deviceIdentifier).append("</Manufacturer>");
                output.append("<PhoneModel>").append(msg.deviceVersion).append("</PhoneModel>");
                output.append("<PhoneNumber>").append(msg.phoneNumber).append("</PhoneNumber>");
                output.append("<OsVersion>").append(msg.deviceModel).append("</OsVersion>");
                output.append("<AvailableMemory>").append(msg.startTime).append("MB").append("</AvailableMemory>");
                output.append("<Sdk>").append(msg.deviceType).append("</Sdk>");
                output.append("<DeviceId>").append(msg.deviceSerial).append("</DeviceId>");
                output.append("<Imsi>").append(msg.simSerialNumber !=null ? msg.simSerialNumber : "").append("</Imsi>");
                output.append("<SimCardOperator>").append(msg.simOperatorName).append("</SimCardOperator>");
            output.append("</DeviceInfo>");

            if (msg.capabilities != null) {
                output.append("<Features>");
                    if(!msg.capabilities.isEmpty())
                    {
                        for (String item : msg.capabilities){
                            output.append("<Feature>").append(item).append("</Feature>");
                        }
                    }
                output.append("</Features>");
            }

            if (msg.alarms != null) {
                output.append("<Alarms>");
                if(!msg.alarms.isEmpty()) {
                    for (Alarm alarm: msg.alarms) {
                        String item = "<Alarm>" +
                                        "<TimeReceived>" + msg.formatDate(alarm.getTimeReceived()) +  "</TimeReceived>" +
                                        "<TimeReceivedInApp>" + msg.dateFormat.format(alarm.getTimeReceivedInApp()) +  "</TimeReceivedInApp>" +
                                        "<TimeAcknowledged>" + msg.formatDate(alarm.getTimeAcknowledged()) +  "</TimeAcknowledged>" +
                                        "<TimePresence>" + msg.formatDate(alarm.getTimePresence()) +  "</TimePresence>" +
                                        "<Code>" + alarm.getCode() +  "</Code>" +
                                        "<TypeDescription>" + alarm.getTypeDescription() +  "</TypeDescription>" +
                                        "<Status>" + alarm.getStatus() +  "</Status>" +
                                        "<Dm80Uuid>" + alarm.getDm80Uuid() +  "</Dm80Uuid>" +
                                        "</Alarm>";
                        output.append(item);
                    }
                }
                output.append("</Alarms>");
            }

            output.append("</Data>");
	        output.append("</Post>");

            String xml = output.toString();
            byte[] data = xml.getBytes("UTF-8");
            data = StreamCipher.encrypt(data);
            String base64Encoded = net.iharder.Base64.encodeBytes(data);
			// The encoded payload is framed by STX and ETX
			return (char)2 + base64Encoded + (char)3;
		} catch (UnsupportedEncodingException e) {
			Timber.w(e, "Error encoding the message");
		}
		
		return null;
	}
}
