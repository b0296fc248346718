/*
 * Builds an answer sheet with one row per question, shows a radio button for each option, and
 * saves each pick to Firebase Realtime Database under a path chosen from the user's stored type.
 * The constructor reads userType, userId, tutorId, paperCode and totalQuestions through
 * MainActivity.getDefaults and fills the list with unanswered rows. getView binds a row and sets
 * listeners that update its SingleRow, write or remove the answer under key position + 1, recount
 * answered rows into the stored "attended" value, then fire a click on a view inside fragmentTwo.
 * The static Main2Activity.QuestionType and NoOfOption pick the row layout and how many option
 * buttons show.
 */
package com.garsarex.mymocktest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class CustomAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * One SingleRow per question, in order; its checked value is "F" while unanswered, otherwise
     * one letter or, for QuestionType 1, letters joined by commas such as "A,C".
     */
    private ArrayList<SingleRow> list;
    // Firebase variables
    private DatabaseReference databaseRef;
    /**
     * Used only to reach its root view, whose progressBar_frgTwo_load view is clicked after each
     * answer change.
     */
    private FragmentTwo fragmentTwo;
    /**
     * Read once in the constructor; it bounds the answered-count loops and equals the list size
     * whenever the constructor fills the list.
     */
    private int totalQuestions;

    /**
     * The shared defaults must already hold the user type, ids, paper code and question count,
     * since they are read only here; later changes to them do not reach this adapter.
     */
    CustomAdapter(Context ctx, FragmentTwo fragmentTwo) {
        this.fragmentTwo = fragmentTwo;
        context = ctx;
        list = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // userType "1" writes to this tutor's answer key for the paper. "0" writes to this
        // student's answers under their tutor and paper. Any other value only shows a toast and
        // leaves the sheet empty, as there is no node to store its answers.
        String userType = MainActivity.getDefaults("userType", "null", context);
        if (userType.equals("1")) {
            // its tutor answers to questions
            databaseRef = FirebaseDatabase.getInstance().getReference("userData").child("tutors").child(MainActivity.getDefaults("userId", "unknown", context)).child(MainActivity.getDefaults("paperCode", "unKnown", context)).child("tutorAnswers");
        } else if (userType.equals("0")) {
            // its student answers to questions
            databaseRef = FirebaseDatabase.getInstance().getReference("userData").child("tutors").child(MainActivity.getDefaults("tutorId", "unknown", context)).child(MainActivity.getDefaults("paperCode", "unKnown", context)).child("studentAnswers").child(MainActivity.getDefaults("userId", "unknown", context));
        } else {
            Toast.makeText(context, "something went wrong, please try again", Toast.LENGTH_LONG).show();
            return;
        }
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number;
        // the default "0" gives an empty sheet.
        totalQuestions = Integer.parseInt(MainActivity.getDefaults("totalQuestions", "0", context));
        for(int i = 0; i < totalQuestions; i++)
        {
            // Serials run from "1" to totalQuestions, matching the position + 1 keys used in
            // Firebase, and every row starts as "F".
            list.add(new SingleRow(String.valueOf(i + 1),"F"));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A one-element array so the anonymous listeners below can reset and increment it; each
        // bind makes its own array, shared by that row's listeners.
        final int[] count = {0};
        View v = convertView;
        MyViewHolder holder;
        if(convertView == null)
        {
            // The layout is picked only when a row is inflated: 0 uses sample_row, 1 the
            // multicorrect row, any other value the true/false row. A recycled row keeps the
            // layout it was made with.
            if(Main2Activity.QuestionType == 0)
            {
                v = inflater.inflate(R.layout.sample_row,parent,false);
            }
            else if(Main2Activity.QuestionType == 1)
            {
                v = inflater.inflate(R.layout.sample_row_multicorrect, parent, false);
            }
            else
            {
                v = inflater.inflate(R.layout.sample_row_true_false, parent, false);
            }
            holder = new MyViewHolder(v);
            v.setTag(holder);
        }
        else
        {
            holder = (MyViewHolder)v.getTag();
        }
        // temp is the same object as list.get(position), so the listeners change the list's row
        // directly.
        final SingleRow temp = list.get(position);
        holder.mySerial.setText(temp.serial);
        // The colour is set on every bind because a recycled view still carries the colour of the
        // row it showed before.
        if(temp.getChecked().equals("F"))
        {
            holder.mySerial.setTextColor(Color.GRAY);
        }
        else
        {
            holder.mySerial.setTextColor(Color.BLUE);
        }
        // Listeners are set again on every bind, so on a recycled view they always use this call's
        // position, temp and holder.
        holder.rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With QuestionType 1 a pick is appended to the previous ones: A then C stores
                // "A,C", and a letter already picked is not added again. Otherwise the pick
                // replaces the old answer. The Firebase key is position + 1, so row 0 is stored
                // under "1".
                if(Main2Activity.QuestionType == 1)
                {
                    String str = list.get(position).getChecked();
                    if(str.equals("F"))
                    {
                        temp.setChecked("A");
                        databaseRef.child(String.valueOf((position + 1))).setValue("A");
                    }
                    else if(!Arrays.asList(str.split(",")).contains("A"))
                    {
                        str += ",A";
                        temp.setChecked(str);
                        databaseRef.child(String.valueOf((position + 1))).setValue(str);
                    }
                }
                else
                {
                    temp.setChecked("A");
                    databaseRef.child(String.valueOf((position + 1))).setValue("A");
                }
                // The count is rebuilt from the whole list on each click rather than adjusted, so
                // a second pick on an answered row does not count it twice. Example: rows "A",
                // "F", "B,C" give attended "2".
                count[0] = 0;
                if(!(temp.getChecked().equals("F")))
                {
                    holder.mySerial.setTextColor(Color.BLUE);
                }
                // Walks totalQuestions rows, which relies on the list holding that many, as the
                // constructor arranges.
                for(short i = 0; i < totalQuestions; i++)
                {
                    if (!(list.get(i).getChecked().equals("F"))) {
                        count[0]++;
                    }
                }
                MainActivity.setDefaults("attended", String.valueOf(count[0]), context);
                // This handler skips the refresh click when fragmentTwo has no view; the other
                // handlers use Objects.requireNonNull, which throws in that case.
                if (fragmentTwo.getView() != null) {
                    // callOnClick runs whatever click listener that view has, after the new
                    // attended value is stored, so that listener can read it.
                    fragmentTwo.getView().findViewById(R.id.progressBar_frgTwo_load).callOnClick();
                }
            }
        });
        holder.rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the A handler, with the letter B.
                if(Main2Activity.QuestionType == 1)
                {
                    String str = list.get(position).getChecked();
                    if(str.equals("F"))
                    {
                        temp.setChecked("B");
                        databaseRef.child(String.valueOf((position + 1))).setValue("B");
                    }
                    else if(!Arrays.asList(str.split(",")).contains("B"))
                    {
                        str += ",B";
                        temp.setChecked(str);
                        databaseRef.child(String.valueOf((position + 1))).setValue(str);
                    }
                }
                else
                {
                    temp.setChecked("B");
                    databaseRef.child(String.valueOf((position + 1))).setValue("B");
                }
                if(!(temp.getChecked().equals("F")))
                {
                    holder.mySerial.setTextColor(Color.BLUE);
                }
                count[0] = 0;
                for(short i = 0; i < totalQuestions; i++)
                {
                    if (!(list.get(i).getChecked().equals("F"))) {
                        count[0]++;
                    }
                }
                MainActivity.setDefaults("attended", String.valueOf(count[0]), context);
                Objects.requireNonNull(fragmentTwo.getView()).findViewById(R.id.progressBar_frgTwo_load).callOnClick();

            }
        });
        holder.rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the A handler, with the letter C.
                if(Main2Activity.QuestionType == 1)
                {
                    String str = list.get(position).getChecked();
                    if(str.equals("F"))
                    {
                        temp.setChecked("C");
                        databaseRef.child(String.valueOf((position + 1))).setValue("C");
                    }
                    else if(!Arrays.asList(str.split(",")).contains("C"))
                    {
                        str += ",C";
                        temp.setChecked(str);
                        databaseRef.child(String.valueOf((position + 1))).setValue(str);
                    }
                }
                else
                {
                    temp.setChecked("C");
                    databaseRef.child(String.valueOf((position + 1))).setValue("C");
                }
                if(!(temp.getChecked().equals("F")))
                {
                    holder.mySerial.setTextColor(Color.BLUE);
                }
                count[0] = 0;
                for(short i = 0; i < totalQuestions; i++)
                {
                    if (!(list.get(i).getChecked().equals("F"))) {
                        count[0]++;
                    }
                }
                MainActivity.setDefaults("attended", String.valueOf(count[0]), context);
                Objects.requireNonNull(fragmentTwo.getView()).findViewById(R.id.progressBar_frgTwo_load).callOnClick();
            }
        });
        holder.rb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the A handler, with the letter D.
                if(Main2Activity.QuestionType == 1)
                {
                    String str = list.get(position).getChecked();
                    if(str.equals("F"))
                    {
                        temp.setChecked("D");
                        databaseRef.child(String.valueOf((position + 1))).setValue("D");
                    }
                    else if(!Arrays.asList(str.split(",")).contains("D"))
                    {
                        str += ",D";
                        temp.setChecked(str);
                        databaseRef.child(String.valueOf((position + 1))).setValue(str);
                    }
                }
                else
                {
                    temp.setChecked("D");
                    databaseRef.child(String.valueOf((position + 1))).setValue("D");
                }
                if(!(temp.getChecked().equals("F")))
                {
                    holder.mySerial.setTextColor(Color.BLUE);
                }
                count[0] = 0;
                for(short i = 0; i < totalQuestions; i++)
                {
                    if (!(list.get(i).getChecked().equals("F"))) {
                        count[0]++;
                    }
                }
                MainActivity.setDefaults("attended", String.valueOf(count[0]), context);
                Objects.requireNonNull(fragmentTwo.getView()).findViewById(R.id.progressBar_frgTwo_load).callOnClick();
            }
        });
        // rb6 carries option E; rb5 is not an option button and only marks the unanswered state.
        holder.rb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Main2Activity.QuestionType == 1)
                {
                    String str = list.get(position).getChecked();
                    if(str.equals("F"))
                    {
                        temp.setChecked("E");
                        databaseRef.child(String.valueOf((position + 1))).setValue("E");
                    }
                    else if(!Arrays.asList(str.split(",")).contains("E"))
                    {
                        str += ",E";
                        temp.setChecked(str);
                        databaseRef.child(String.valueOf((position + 1))).setValue(str);
                    }
                }
                else
                {
                    temp.setChecked("E");
                    databaseRef.child(String.valueOf((position + 1))).setValue("E");
                }
                if(!(temp.getChecked().equals("F")))
                {
                    holder.mySerial.setTextColor(Color.BLUE);
                }
                count[0] = 0;
                for(short i = 0; i < totalQuestions; i++)
                {
                    if (!(list.get(i).getChecked().equals("F"))) {
                        count[0]++;
                    }
                }
                MainActivity.setDefaults("attended", String.valueOf(count[0]), context);
                Objects.requireNonNull(fragmentTwo.getView()).findViewById(R.id.progressBar_frgTwo_load).callOnClick();
            }
        });
        // Restores the buttons from the stored answer: every option button is cleared and rb5
        // checked, then each comma-separated token checks its button. "A,C" checks rb1 and rb3;
        // "F" clears the options and checks rb5 again; any other token checks rb5.
        String str = temp.getChecked();
        String arr[] = str.split(",");
        holder.rb1.setChecked(false);
        holder.rb2.setChecked(false);
        holder.rb3.setChecked(false);
        holder.rb4.setChecked(false);
        holder.rb6.setChecked(false);
        holder.rb5.setChecked(true);
        for(String s : arr)
        {
            switch (s)
            {
                case "A":
                    holder.rb1.setChecked(true);
                    break;
                case "B":
                    holder.rb2.setChecked(true);
                    break;
                case "C":
                    holder.rb3.setChecked(true);
                    break;
                case "D":
                    holder.rb4.setChecked(true);
                    break;
                case "E":
                    holder.rb6.setChecked(true);
                    break;
                case "F":
                    holder.rb5.setChecked(true);
                    holder.rb1.setChecked(false);
                    holder.rb2.setChecked(false);
                    holder.rb3.setChecked(false);
                    holder.rb4.setChecked(false);
                    holder.rb6.setChecked(false);
                    break;
                default:
                    holder.rb5.setChecked(true);
                    break;
            }
        }
        // Tapping the row outside the buttons clears its answer: the row goes back to "F" and
        // turns gray, and its Firebase child is removed rather than set, so unanswered questions
        // have no key.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rb1.setChecked(false);
                holder.rb2.setChecked(false);
                holder.rb3.setChecked(false);
                holder.rb4.setChecked(false);
                holder.rb6.setChecked(false);
                holder.rb5.setChecked(true);
                list.get(position).setChecked("F");
                holder.rb5.setVisibility(View.INVISIBLE);
                holder.mySerial.setTextColor(Color.GRAY);
                databaseRef.child(String.valueOf((position + 1))).removeValue();
                count[0] = 0;
                // Recounts as the option handlers do, now with this row counted as unanswered.
                for(short i = 0; i < totalQuestions; i++)
                {
                    if (!(list.get(i).getChecked().equals("F"))) {
                        count[0]++;
                    }
                }
                MainActivity.setDefaults("attended", String.valueOf(count[0]), context);
                Objects.requireNonNull(fragmentTwo.getView()).findViewById(R.id.progressBar_frgTwo_load).callOnClick();
            }
        });
        return v;
    }

    /**
     * Finds the row's views once per inflated row; rb1 to rb4 and rb6 stand for options A to E,
     * and rb5 for the unanswered "F" state.
     */
    class MyViewHolder
    {
        TextView mySerial;
        RadioButton rb1,rb2,rb3,rb4,rb6,rb5;

        MyViewHolder(View v)
        {
            mySerial = v.findViewById(R.id.serialNo);
            rb1 = v.findViewById(R.id.rb1);
            rb2 = v.findViewById(R.id.rb2);
            rb3 = v.findViewById(R.id.rb3);
            rb4 = v.findViewById(R.id.rb4);
            rb6 = v.findViewById(R.id.rb6);
            rb5 = v.findViewById(R.id.rb5);
            {
                // Hides the trailing option buttons by NoOfOption: 4 hides E, 3 hides D and E, 2
                // hides C, D and E, and any other value leaves all five shown. This runs only for
                // newly inflated rows, since the holder is built only then.
                if(Main2Activity.NoOfOption == 4)
                {
                    rb6.setVisibility(View.GONE);
                }
                else if(Main2Activity.NoOfOption == 3)
                {
                    rb6.setVisibility(View.GONE);
                    rb4.setVisibility(View.GONE);
                }
                else if(Main2Activity.NoOfOption == 2)
                {
                    rb6.setVisibility(View.GONE);
                    rb4.setVisibility(View.GONE);
                    rb3.setVisibility(View.GONE);
                }
            }
        }
    }
}
