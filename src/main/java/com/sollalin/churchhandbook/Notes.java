/*
 * Loads the note named by the id extra, if there is one, into the title and body fields. On the
 * done action it either inserts a new row or updates that one. A title is required; the body may
 * be empty.
 */
package com.sollalin.churchhandbook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a new note, or edits the one whose id comes in the "id" extra.
 */
public class Notes extends AppCompatActivity {
    EditText etTitle, etBody;
    /**
     * Stays null for a new note; whether it is null decides between createNote and updateNote in
     * saveNote.
     */
    String id;
    UserFunctions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes);
        initToolbar();
        etTitle = (EditText) findViewById(R.id.etTitle);
        etBody = (EditText) findViewById(R.id.etBody);
        functions = new UserFunctions(this);
        id = getIntent().getStringExtra(StaticVariables.ID);
        if (id != null) {
            // Any failure here, including an id that is not a number, is printed and leaves both
            // fields empty.
            try {
                Database db = new Database(this);
                db.open();
                Cursor c = db.fetchNote(Long.parseLong(id));
                if (c.getCount() > 0) {
                    etTitle.setText(c.getString(c.getColumnIndex("title")));
                    etBody.setText(c.getString(c.getColumnIndex("body")));
                }
                c.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Notes");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen without saving.
                finish();
                break;
            case R.id.action_done:
                saveNote();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {
        // getText trims, so a title of only spaces counts as empty; the body is stored as typed,
        // untrimmed.
        String title = functions.getText(etTitle);
        if (functions.isEmpty(title)) {
            etTitle.setError("Enter a title");
            return;
        }
        // Day, short month, year and 24-hour time in the device's default locale; an edit
        // overwrites the stored date with the save time.
        String date = new SimpleDateFormat("dd MMM yyyy, HH:mm").format(new Date());
        try {
            Database db = new Database(this);
            db.open();
            if (id == null) {
                db.createNote(title, etBody.getText().toString(), date, "note");
            } else {
                db.updateNote(Long.parseLong(id), title, etBody.getText().toString(), date, "note");
            }
            db.close();
            // Only a save that completes without an exception closes the screen with RESULT_OK; a
            // failure keeps the text on screen.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
