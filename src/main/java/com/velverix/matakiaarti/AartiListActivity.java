/*
 * Reads the aarti list from the bundled JSON asset with Gson and shows it in a vertical
 * RecyclerView whose rows AartiAdapter builds from that list.
 */
package com.velverix.matakiaarti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import adapter.AartiAdapter;
import model.Aarti;
import model.Aartus;

/**
 * The launcher screen: lists the aartis of assets/sloka.json; a tap opens {@link MainActivity}.
 */
public class AartiListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Aarti aarti = new Gson().fromJson(AppUtility.loadJSONFromAsset(this), Aarti.class);
        // loadJSONFromAsset gives null when the asset is missing, and Gson returns null for null
        // input, so either case or a missing aarti array falls back to an empty list and the
        // adapter never receives null.
        List<Aartus> list = aarti != null && aarti.getAarti() != null ? aarti.getAarti() : new ArrayList<Aartus>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.aartiList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AartiAdapter(this, list));
    }
}
