/*
 * Keeps a map from base URL to dm80 uuid in memory, mirrored as JSON in a file under the folder
 * given to init. init must run before getInstance, which otherwise returns null. The constructor
 * loads the file. add and remove change the map and rewrite the whole file.
 */
package se.dravavia.tesapp.tesrest.tes.connection;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.util.LinkedHashMap;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

import util.log.Logger;

import se.dravavia.tesapp.tesrest.Preconditions;

public class Dm80UuidPersister {

    private static final String SAVE_FILE = "tes_app_save_file.txt";

    private static Dm80UuidPersister sInstance;

    /**
     * Keyed by base URL, so add replaces any earlier uuid for the same URL.
     */
    private LinkedHashMap<String, String> mUrlToUUidMap;

    private final File mSaveFile;

    public static void init(String agencyPath) {
        sInstance = new Dm80UuidPersister(agencyPath + "/" + SAVE_FILE);
    }

    public synchronized static Dm80UuidPersister getInstance() {
        return sInstance;
    }

    private Dm80UuidPersister(String filePath) {
        mSaveFile = new File(filePath);

        Type type = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
        try {
            // A missing or unreadable file yields an empty string, for which Gson returns null;
            // bad JSON is ignored. In both cases the empty map below is used.
            mUrlToUUidMap = new Gson().fromJson(readFile(), type);
        } catch (JsonSyntaxException e) {}

        if (mUrlToUUidMap == null) {
            mUrlToUUidMap = new LinkedHashMap<>();
        }
    }

    /**
     * Joins lines with no separator, and on an IOException returns whatever was read so far.
     */
    private String readFile() {
        StringBuilder fileContents = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(mSaveFile));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                   fileContents.append(line);
                }
            } finally {
                br.close();
            }
        } catch (IOException e) { }

        return fileContents.toString();
    }


    public synchronized void add(String uuid, String baseUrl) throws IOException {
        Preconditions.notNull(uuid, "dm80uuid");
        Preconditions.notNull(baseUrl, "url");
        mUrlToUUidMap.put(baseUrl, uuid);

        writeMap();
    }

    /**
     * Deletes and recreates the file. IOExceptions inside are caught and logged, so none reaches
     * callers. Closing the writer also closes the stream.
     */
    private void writeMap() throws IOException {
        mSaveFile.delete();
        try {
            mSaveFile.createNewFile();

            Gson gson = new Gson();
            FileOutputStream fos = new FileOutputStream(mSaveFile);
            OutputStreamWriter sw = new OutputStreamWriter(fos);
            try {
                sw.append(gson.toJson(mUrlToUUidMap));

                sw.close();

                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Logger.e("Could not write to save file!");
        }
    }

    public synchronized void remove(String baseUrl) throws IOException {
        Preconditions.notNull(baseUrl, "url");
        mUrlToUUidMap.remove(baseUrl);

        writeMap();
    }

    /**
     * Returns null when no uuid is stored for the URL.
     */
    public synchronized String getUuid(String baseUrl) {
        return mUrlToUUidMap.get(baseUrl);
    }

}
