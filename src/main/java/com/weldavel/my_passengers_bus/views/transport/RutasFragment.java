/*
 * onCreateView binds the views and hooks pull-to-refresh to setRoutes. onResume starts a load only
 * while no routes are held. setRoutes asks VolleyService for the routes, parses each JSON array
 * element with Gson into a new list, and installs a new adapter. The adapter reports row taps back
 * to this fragment. These open TransportActivity or MessagesActivity with the route as an extra,
 * but only when VolleyService reports being online.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.ParentFragment;
import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fragmento para consumir el WS de las rutas disponibles para el conductor
 * Estas se muestran en una lista que al seleccionar una ruta se inicia el respectivo viaje
 */
public class RutasFragment extends ParentFragment implements RutasAdapter.RouteRowListener {

    //Indica que fue por inicio de ruta
    public static final int TYPE_REQUEST_START_ROUTE = 1;
    // Indica que fue por mensajes
    public static final int TYPE_REQUEST_MESSAGES = 2;

    /**
     * Assigned by ButterKnife in onCreateView, as is the list view below.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rutasListView)
    ListView rutasListView;
    RutasAdapter mAdapter;
    /**
     * Null until the first successful load, and replaced with a new list on each one.
     */
    List<Route> mList;
    private int typeRequest;

    public RutasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rutas, container, false);

        // Binding has to happen before configList, which uses swipeLayout.
        ButterKnife.bind(this, rootView);

        configList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list that is already loaded is kept when the fragment resumes. A successful but empty
        // answer leaves the list empty, so the next resume loads again.
        if (mList == null || mList.isEmpty()) {
            // The spinner's end offset is 24 dp converted to pixels for the screen density, for
            // example 72 px at density 3.
            swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            swipeLayout.setRefreshing(true);
            setRoutes();
        }
    }

    private void configList(){
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRoutes();
            }
        });
    }

    /**
     * Llama al WS para obtener las rutas disponibles para el conductor
     */
    private void setRoutes() {
        swipeLayout.setRefreshing(true);
        // The answer arrives asynchronously in one of the two callbacks below.
        VolleyService.getInstance().getRoutes(new VolleyResult<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) throws Exception {
                // A fragment no longer in its activity drops the answer; mList stays as it was,
                // so its next resume loads the routes again.
                if (getActivity() == null)
                    return;
                // An empty array gives an empty list and an adapter that shows no rows.
                int size = result.length();
                mList = new ArrayList<>();
                if (size > 0) {
                    Gson gson = new Gson();
                    Route route;
                    for (int i = 0; i < size; i++) {
                        // Each element is read back as JSON text and then turned into a Route by
                        // Gson.
                        route = gson.fromJson(result.getString(i), Route.class);
                        mList.add(route);
                    }
                }

                // A new adapter replaces the old one on every load, with this fragment as its row
                // listener.
                mAdapter = new RutasAdapter(getActivity(), mList, RutasFragment.this);
                rutasListView.setAdapter(mAdapter);

                if (swipeLayout != null)
                    swipeLayout.setRefreshing(false);

            }

            @Override
            public void onError(VolleyError error, JSONArray response) {
                if (getActivity() == null)
                    return;
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(false);
                // Shows the response body if there is one, and otherwise the Volley error message.
                Toast.makeText(getActivity(), response != null ? response.toString() : error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setTypeRequest(int typeRequest) {
        this.typeRequest = typeRequest;
    }

    @Override
    public void onClickRoute(View view, Route route) {
        // When offline, only a toast is shown and no screen opens.
        if(!VolleyService.getInstance().isOnline()){
            Toast.makeText(getActivity(),R.string.alert_check_internet_connection,Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getActivity(), TransportActivity.class);
        // Route must be one of the extra types Intent accepts for putExtra to take it.
        intent.putExtra("extra_route", route);
        startActivity(intent);
    }

    @Override
    public void onClickMessage(View view, Route route) {
        if(!VolleyService.getInstance().isOnline()){
            Toast.makeText(getActivity(),R.string.alert_check_internet_connection,Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getActivity(), MessagesActivity.class);
        intent.putExtra("extra_route", route);
        startActivity(intent);
    }

}
