/*
 * Shows a one-button MasterDialog over an invisible activity, using the "message" and "tilte"
 * intent extras, and finishes the activity when OK is pressed. If both extras are empty or
 * missing, it finishes at once without showing anything.
 */
package se.dravavia.tesapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public class DialogActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);

        Intent intent = getIntent();

        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("tilte");

        if(TextUtils.isEmpty(message) && TextUtils.isEmpty(title)) {
            finish();
            return;
        }

        new MasterDialog(this)
                .setTitle(title)
                .setMessage(message)
                .setPrimaryButton(R.string.ok, this::onOkClicked, true)
                .show2();
    }

    /**
     * The activity only hosts the dialog, so pressing OK ends it.
     */
    private void onOkClicked(View view) {
        finish();
    }

    public String toString() {
        return "DialogActivity";
    }
}
