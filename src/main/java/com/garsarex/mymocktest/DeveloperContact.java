/*
 * When the button is tapped, opens a chooser of mail apps with a prefilled recipient and subject,
 * and shows the exception text in a toast if no app can take the intent.
 */
package com.garsarex.mymocktest;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** The developer's contact address, with a button that opens the mail app. */
public class DeveloperContact extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_contact);

        Button mail = findViewById(R.id.button_mail_developer);
        mail.setOnClickListener(v -> {
            try {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                // A bare mailto: URI with ACTION_SENDTO limits the chooser to apps that handle
                // mail links; the recipient goes in EXTRA_EMAIL instead of the URI.
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@quizroom.example"});
                // The subject is the app's name from resources followed by " feedback".
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback");
                startActivity(Intent.createChooser(i, "Send Feedback"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DeveloperContact.this, String.valueOf(e), Toast.LENGTH_LONG).show();
            }
        });
    }
}
