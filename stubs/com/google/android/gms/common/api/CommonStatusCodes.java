// Stand-in for com.google.android.gms.common.api.CommonStatusCodes (Play Services base, not
// served here): the status codes that activity results of Play Services screens carry.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
  public static final int SUCCESS = 0;

  public static String getStatusCodeString(int statusCode) {
    switch (statusCode) {
      case SUCCESS: return "SUCCESS";
      case 2: return "SERVICE_VERSION_UPDATE_REQUIRED";
      case 3: return "SERVICE_DISABLED";
      case 4: return "SIGN_IN_REQUIRED";
      case 5: return "INVALID_ACCOUNT";
      case 6: return "RESOLUTION_REQUIRED";
      case 7: return "NETWORK_ERROR";
      case 8: return "INTERNAL_ERROR";
      case 10: return "DEVELOPER_ERROR";
      case 13: return "ERROR";
      case 14: return "INTERRUPTED";
      case 15: return "TIMEOUT";
      case 16: return "CANCELED";
      case 17: return "API_NOT_CONNECTED";
      default: return "unknown status code: " + statusCode;
    }
  }
}
