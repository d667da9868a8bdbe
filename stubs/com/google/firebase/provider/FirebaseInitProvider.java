// Stand-in for com.google.firebase.provider.FirebaseInitProvider (Firebase common, not served at a
// usable version): the content provider that the Firebase library adds to the app's manifest, so
// Firebase starts with the process. It makes the default FirebaseApp and the instance id.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInitProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    FirebaseApp.initializeApp(getContext());
    FirebaseInstanceId.getInstance();
    return false;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
