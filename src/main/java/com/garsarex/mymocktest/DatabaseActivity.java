/*
 * Shows a student's result from counts passed in the launching intent. When responses may be
 * shown, it reads two lists from the Realtime Database: the student's own answers and the tutor's
 * answer key, both under the same tutor and paper node. The tutor id, paper code and user id come
 * from MainActivity's stored defaults. showAnswers fills each ListView asynchronously once its
 * single read returns.
 */
package com.garsarex.mymocktest;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The student's result screen: paper title, questions attended of total and left unanswered, and,
 * when the tutor allowed it (IntermediateActivity.showResponses == 1), the student's answers
 * beside the key.
 */
public class DatabaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        // Missing extras fall back to 0, so with no extras at all the screen reads 0 of 0 and 0
        // left.
        int total = getIntent().getIntExtra("totalQuestions", 0);
        int attended = getIntent().getIntExtra("attended", 0);
        TextView tv_title = findViewById(R.id.tv_paperTitle_result);
        TextView tv_attended = findViewById(R.id.tv_attended_result);
        TextView tv_left = findViewById(R.id.tv_left_result);
        // A missing paperTitle extra formats as "Paper : null", since %s prints null as that word.
        tv_title.setText(String.format("Paper : %s", getIntent().getStringExtra("paperTitle")));
        tv_attended.setText(String.format(Locale.getDefault(), "Attended : %d of %d", attended, total));
        // Left is derived as total minus attended: total 20 and attended 14 give "Left unanswered
        // : 6".
        tv_left.setText(String.format(Locale.getDefault(), "Left unanswered : %d", total - attended));

        // The responses section is made visible, and any database read started, only when the flag
        // is exactly 1.
        if (IntermediateActivity.showResponses == 1) {
            findViewById(R.id.layout_responses).setVisibility(View.VISIBLE);
            // Both lists hang off one paper node, userData/tutors/<tutorId>/<paperCode>; if the
            // defaults are unset, the fallbacks "unknown" and "unKnown" are used as literal keys.
            DatabaseReference paperRef = FirebaseDatabase.getInstance().getReference("userData").child("tutors")
                    .child(MainActivity.getDefaults("tutorId", "unknown", this))
                    .child(MainActivity.getDefaults("paperCode", "unKnown", this));
            showAnswers(paperRef.child("studentAnswers").child(MainActivity.getDefaults("userId", "unknown", this)),
                    findViewById(R.id.listView_myAnswers));
            showAnswers(paperRef.child("tutorAnswers"), findViewById(R.id.listView_answerKey));
        }
    }

    /** Fills listView with " questionNo : answer" rows, one per child of ref. */
    private void showAnswers(DatabaseReference ref, ListView listView) {
        // The adapter is built over rows itself, so appending to rows and notifying the adapter
        // refreshes the list without a new adapter.
        final ArrayList<String> rows = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // A single-value listener reads once; later changes in the database do not update the
        // list.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot it : snapshot.getChildren()) {
                    // Each child becomes one row keyed by its question number: a child 3 holding B
                    // gives " 3 : B".
                    rows.add(" " + it.getKey() + " : " + it.getValue());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }
}
