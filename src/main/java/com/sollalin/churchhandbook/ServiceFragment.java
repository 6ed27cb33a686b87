/*
 * Shows the services the user follows and refreshes them from the server. When the view is
 * created, it loads followed services from the local database in a background task and at the same
 * time sends a getAllServices request over SOAP. A successful reply is stored in the database on
 * the UI thread, after which the list is reloaded. Tapping a row opens ServiceList for that
 * service. The options menu holds a search view whose query callbacks leave the query to default
 * handling.
 */
package com.sollalin.churchhandbook;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServiceFragment extends Fragment implements SearchView.OnQueryTextListener {
    RecyclerView recyclerView;
    RecyclerAdapterLyricsServices recyclerAdapter;
    /**
     * Rows shown in the list. Each bindData run replaces this list, and the click listener reads
     * it to look up the tapped position.
     */
    ArrayList<GettersAndSetters> detail;
    MenuItem searchItem;

    UserFunctions functions;
    /**
     * Result code of the last server call. Java's default of 0 means a failed first call triggers
     * no reload.
     */
    int respone;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so null is returned and no loading
        // starts.
        View theLayout = container == null ? null : inflater.inflate(R.layout.services, container, false);
        if (container == null){
            return theLayout;
        }

        recyclerView = (RecyclerView) theLayout.findViewById(R.id.recyclerView);

        initRecyclerView();




        functions = new UserFunctions(getActivity());
        // The local load and the server request run at the same time: the list first shows stored
        // rows and is rebuilt if the server reply succeeds.
        new BindAsync().execute();

        //get from server
        JsonObject json = new JsonObject();
        json.addProperty(StaticVariables.TYPE,"getAllServices");
        json.addProperty(StaticVariables.USER_ID,functions.getPref(StaticVariables.USER_ID,""));
        new RegUser().execute(json.toString());


        return theLayout;
    }

    private void initRecyclerView() {
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // position indexes detail, so detail must match the list the adapter currently shows.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent it = new Intent(getActivity(),ServiceList.class);
                // The title travels under TYPE and becomes ServiceList's toolbar title; server_id
                // travels under ID and picks which messages it lists.
                it.putExtra(StaticVariables.TYPE,detail.get(position).title);
                it.putExtra(StaticVariables.ID,detail.get(position).server_id);
                startActivity(it);
            }
        }));
    }


    class BindAsync extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                bindData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            recyclerAdapter = new RecyclerAdapterLyricsServices (detail,getActivity());
            recyclerView.setAdapter(recyclerAdapter);
        }
    }

    /**
     * Works like SelectService's loader but reads only followed services and sets each row's
     * visibility to GONE. A failure before the new list is created leaves detail unchanged.
     */
    private void bindData() {
        try {
            Database db = new Database(getActivity());
            db.open();
            Cursor c = db.getFollowingServices();
            c.moveToFirst();
            detail = new ArrayList<>();
            System.out.println("--------------------------- " + c.getCount());
            while (c.isAfterLast() == false) {
                GettersAndSetters Details = new GettersAndSetters();
                Details.setVisibility(View.GONE);
                Details.setTitle(c.getString(c.getColumnIndex("title")));
                Details.setDescription(c.getString(c.getColumnIndex("description")));
                Details.setServer_id(c.getString(c.getColumnIndex("server_id")));
                int following = c.getInt(c.getColumnIndex("following"));
                if (following==1){
                    Details.setSelected(true);
                }else{
                    Details.setSelected(false);
                }
                detail.add(Details);
                c.moveToNext();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.services, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);

        searchItem = menu.findItem(R.id.action_search);

        // The cast holds only if the menu item's action view is a support SearchView. Its
        // searchable configuration comes from the hosting activity.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the query to the SearchView's default handling; no filtering
        // happens here.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Fetches the full list of services and stores it locally.
     */
    class RegUser extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            // Create SOAP Request
            SoapObject request = new SoapObject(
                    "http://beans.chb.example/",
                    "contactServer");

            // Property which holds request
            PropertyInfo propInfo = new PropertyInfo();

            // Set Property for request
            PropertyInfo info = new PropertyInfo();
            info.setName(StaticVariables.REQUEST);
            info.setValue(args[0]);
            info.setType(String.class);
            request.addProperty(info);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);



            // Initialize with the url
            final HttpTransportSE se = new HttpTransportSE(StaticVariables.URL);

            try {
                se.call("http://beans.chb.example/ChbWS/contactServer", envelope);

                // Get Request
                final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
               // Parsing and storing are posted to the main thread's queue ahead of the task's
               // completion, so respone is already set when onPostExecute reads it.
               getActivity().runOnUiThread(new Runnable(){
                   @Override
                   public void run() {
                       System.out.println("********** "+resultsRequestSOAP.getProperty(0));
                       try {
                           JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                           respone = json.getInt(StaticVariables.RESPONSE);
                           if(respone==1){
                               Database db = new Database(getActivity());
                               db.open();
                               // Stores the reply's SERVICES array, which happens only when the
                               // response code is 1.
                               db.insertServices(json.getJSONArray(StaticVariables.SERVICES));
                                db.close();
                           }

                       }catch (JSONException e) {
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               });


            } catch (final Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Only a success reloads the list from the database; other codes leave the list as it
            // is.
            switch (respone){
                case 1:
                    new BindAsync().execute();
                    break;
            }
        }
    }

}
