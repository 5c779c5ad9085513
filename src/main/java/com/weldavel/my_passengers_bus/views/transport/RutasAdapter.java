/*
 * Renders each Route as a list row with its name, start and end times, and two buttons whose taps
 * go to a RouteRowListener. Rows are recycled. A holder is created once per inflated row and
 * stored as the row's tag. Every getView call sets the text and fresh click listeners for the
 * route at that position.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.Route;

import java.util.List;

public class RutasAdapter extends ArrayAdapter<Route> {

    /**
     * The same list is handed to the superclass, so getItem and super.getCount read from it.
     */
    private List<Route> mList;
    private Context mContext;
    /**
     * May be null, and button taps are then ignored.
     */
    private RouteRowListener mListener;

    public interface RouteRowListener {
        void onClickRoute(View view, Route route);
        void onClickMessage(View view, Route route);
    }
    public RutasAdapter(Context context, List<Route> list, RouteRowListener listener) {
        super(context, R.layout.item_ruta, list);
        mList = list;
        mContext = context;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RutaRowHolder holder = null;
        // A recycled view with no holder tag is treated as new and inflated again.
        if (convertView == null || convertView.getTag() == null) {

            convertView = View.inflate(mContext, R.layout.item_ruta, null);

            holder = new RutaRowHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (RutaRowHolder) convertView.getTag();
        }

        // Captured as final so that the listeners below report this row's route. Replacing the
        // listeners on every bind keeps a recycled row from firing for its previous route.
        final Route item = getItem(position);

        holder.alertNameTextView.setText(item.getName());

        holder.horaInicioTextView.setText(mContext.getString(R.string.start_time_route, item.getStartTime()));
        holder.horaFinTextView.setText(mContext.getString(R.string.end_time_route, item.getEndTime()));

        holder.imageButtonStartTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onClickRoute(view, item);
                }
            }
        });

        holder.imageButtonMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onClickMessage(view,item);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mList == null ? 0 : super.getCount();
    }

    /**
     * Used only as a view holder kept in the row tag; ButterKnife fills its fields in the
     * constructor.
     */
    class RutaRowHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.alertNameTextView)
        protected TextView alertNameTextView;

        @BindView(R.id.horaInicioTextView)
        protected TextView horaInicioTextView;

        @BindView(R.id.horaFinTextView)
        protected TextView horaFinTextView;

        @BindView(R.id.imageButtonStartTravel)
        protected View imageButtonStartTravel;

        @BindView(R.id.imageButtonMessage)
        protected View imageButtonMessage;

        public RutaRowHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
