/*
 * Shows a list of strings in a full-width dialog at the bottom of the screen. The ArrayAdapter
 * reads the problems list directly, so setProblems replaces the list's contents and then notifies
 * the adapter. Item clicks go to whatever listener was set on the ListView, and the exit view
 * closes the dialog.
 */
package app.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.velreren.android.video.ui.account.R;

public class ProblemsDialog {
    private Dialog dialog;
    private ListView listView;
    /**
     * Shared with the adapter; change it only through setProblems so the adapter is told.
     */
    private ArrayList<String> problems = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    public ProblemsDialog(final Activity activity) {
        final View parentView = View.inflate(activity, R.layout.psdk_dialog_problems, null);
        parentView.findViewById(R.id.phone_my_account_region_choice_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the dialog field at click time, so assigning it later in the constructor
                // still works.
                dialog.dismiss();
            }
        });
        listView = (ListView) parentView.findViewById(R.id.lv_problems);
        // Resource id 0 is passed because getView inflates its own item layout; convertView is
        // reused when the list recycles a row.
        adapter = new ArrayAdapter<String>(activity, 0, problems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater mInflater =LayoutInflater.from(activity);
                    convertView = mInflater.inflate(R.layout.psdk_dialog_problems_item, null);
                }
                final String problem = problems.get(position);
                TextView title = (TextView) convertView.findViewById(R.id.tv_problem);
                title.setText(problem);
                return convertView;
            }
        };
        listView.setAdapter(adapter);

        dialog = new Dialog(activity, R.style.psdk_passport_bottom_dialog);
        dialog.setContentView(parentView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the window at the bottom and spans the screen width by editing its attributes in
        // place.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setProblems(String... problems) {
        // Clears before adding, so a call with no arguments empties the list.
        this.problems.clear();
        this.problems.addAll(Arrays.asList(problems));
        adapter.notifyDataSetChanged();
    }

    public void show() {
        dialog.show();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
