/*
 * A screen for picking a folder on external storage. onCreate wires the list and the select
 * button, then opens the storage root. open fills the adapter with the sub folders of a folder,
 * and each row click calls open again on the clicked child or on the parent, so mCurrentDir always
 * matches the folder on screen. The select button returns mCurrentDir's absolute path as the
 * result and closes the screen.
 */
package ru.pelvaFen.ui.dirmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import ru.pelvaFen.R;

/**
 * Folder picker over external storage. Returns the chosen folder's path in the extra
 * "selected_dir" with RESULT_OK.
 */
public class FileManagerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The row text that stands for going up one level. It is compared by value in onItemClick, so
     * a real folder with this exact name would be treated as going up.
     */
    private static final String UP = "..";

    private File mRoot;
    private File mCurrentDir;
    private TextView mTxtCurrentDir;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        mTxtCurrentDir = (TextView) findViewById(R.id.current_dir);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.list_dirs);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The folder being shown is returned, not a highlighted row, so the user picks a
                // folder by opening it first.
                data.putExtra("selected_dir", mCurrentDir.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mRoot = Environment.getExternalStorageDirectory();
        open(mRoot);
    }

    /**
     * Shows the sub folders of dir, sorted by name, with ".." first below the storage root.
     */
    private void open(File dir) {
        mCurrentDir = dir;
        mTxtCurrentDir.setText(dir.getAbsolutePath());
        mAdapter.clear();
        // The root gets no ".." row, so the list never climbs above external storage.
        if (!dir.equals(mRoot)) {
            mAdapter.add(UP);
        }
        // Only folders are listed. listFiles gives null when the folder can't be read, and the
        // null check then leaves the list with at most the ".." row.
        File[] dirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (dirs != null) {
            // File ordering compares path names, so on Android this sort is case-sensitive and "B"
            // comes before "a".
            Arrays.sort(dirs);
            for (File d : dirs) {
                mAdapter.add(d.getName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = mAdapter.getItem(position);
        // ".." opens the parent. Any other row opens that child of the folder shown now.
        open(UP.equals(name) ? mCurrentDir.getParentFile() : new File(mCurrentDir, name));
    }
}
