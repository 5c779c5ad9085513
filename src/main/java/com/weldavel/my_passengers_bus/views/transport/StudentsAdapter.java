/*
 * Shows students in a list, one row each with name, phone, address, a state label colored by
 * passenger state, and a photo. Rows are read from filtered, which starts as the list passed in
 * and is replaced by a fresh copy each time the filter publishes. getCount, getItem and getView
 * all read filtered, so a position means the same student in each. Photos are requested through
 * VolleyService while a student has no bitmap, and a success stores the bitmap on the Student so
 * later binds show it directly.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;

import java.util.ArrayList;
import java.util.List;

public class StudentsAdapter extends ArrayAdapter<Student> {

    /**
     * The full list as given; the filter always rebuilds from it, so a student hidden by one
     * filter can return with the next.
     */
    private List<Student> mList;
    /**
     * Students currently shown; the same reference as mList until the filter first publishes, then
     * a new ArrayList.
     */
    private List<Student> filtered;

    private Context mContext;

    public StudentsAdapter(Context context, List<Student> list) {
        super(context, R.layout.item_student, list);
        mList = list;
        this.filtered = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return filtered == null ? 0 : filtered.size();
    }

    @Override
    public Student getItem(int position) {
        // Same list as getCount and getView, so a row's position gives the student it shows.
        return filtered.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentsRowHolder studentsRowHolder;

        // A recycled row without a tag is inflated again, so the cast below only runs on rows that
        // carry a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.item_student, null);
            studentsRowHolder = new StudentsRowHolder(convertView);
            convertView.setTag(studentsRowHolder);
        } else {
            studentsRowHolder = (StudentsRowHolder) convertView.getTag();
        }

        final Student item = filtered.get(position);

        studentsRowHolder.nameTextView.setText(item.getName());
        studentsRowHolder.celularTextView.setText(item.getPhone());
        studentsRowHolder.paradaTextView.setText(item.getAddress());
        // Visibility is reset on every bind because a recycled row may have been hidden by the
        // DEFAULT-without-excuse case.
        studentsRowHolder.estadoPasajeroTextView.setVisibility(View.VISIBLE);

        // These defaults serve CHECK_IN; -1 stays only when no case sets a color, as for DEFAULT
        // without an excuse.
        int color = -1;
        int resText = R.string.passenger_state_check_in;

        // Example: DEFAULT with an excuse gives the absence color and text, while DEFAULT without
        // one hides the label.
        switch (item.getState()) {
            case CHECK_IN:
                color = mContext.getResources().getColor(R.color.state_pass_checkin);
                break;
            case CHECK_OUT:
                color = mContext.getResources().getColor(R.color.state_pass_checkout);
                resText = R.string.passenger_state_check_out;
                break;
            case DEFAULT:
                if (item.isHasExcuse()) {
                    color = mContext.getResources().getColor(R.color.state_pass_absence);
                    resText = R.string.passenger_state_absence;
                } else {
                    studentsRowHolder.estadoPasajeroTextView.setVisibility(View.GONE);
                }

                break;

        }

        // These run for every state, so a hidden label still gets the color and check-in text; it
        // stays hidden until a later bind resets it.
        studentsRowHolder.viewSeparator.setBackgroundColor(color);
        studentsRowHolder.estadoPasajeroTextView.setTextColor(color);
        studentsRowHolder.estadoPasajeroTextView.setText(resText);

        // Each bind while the bitmap is null calls downloadPhotoPassenger again; only onSuccess
        // caches the result, and this branch sets no image itself.
        if (item.getBitmap() == null) {
            VolleyService.getInstance()
                    .downloadPhotoPassenger(item, studentsRowHolder.fotoUsuarioImageView, R.drawable.default_avatar_boy, new VolleyResult<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap response) throws Exception {
                            // Caching on the Student makes later binds take the else branch.
                            item.setBitmap(response);
                        }

                        @Override
                        public void onError(VolleyError error, Bitmap defaultObject) {

                        }
                    });
        } else {
            studentsRowHolder.fotoUsuarioImageView.setImageBitmap(item.getBitmap());
        }

        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // One Filter instance is shared by all callers of this adapter.
        return mFilter;
    }

    // Removes from the shown list the students whose id equals the constraint
    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // publishResults never reads results, so null is enough; all the work happens there.
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rebuilding from mList each time means only the latest constraint applies: filtering
            // by A, then by B, hides only B, and a null constraint shows everyone.
            filtered = new ArrayList<>(mList);
            if (constraint != null && mList != null) {
                int length = mList.size();
                // Looping over mList rather than filtered keeps the indices fixed while the copy
                // shrinks; each match removes one equal element from the copy.
                for (int i = 0; i < length; i++) {
                    Student student = mList.get(i);
                    if (student.getPkStudId().equals(constraint)) {
                        filtered.remove(student);
                    }
                }
            }

            // Makes the list view read getCount and getView again against the new filtered list.
            notifyDataSetChanged();
        }
    };

    /**
     * Holds one row's views, bound once when the row is inflated and then reused through the row's
     * tag.
     */
    class StudentsRowHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fotoUsuarioImageView)
        protected ImageView fotoUsuarioImageView;
        @BindView(R.id.nameTextView)
        protected TextView nameTextView;
        @BindView(R.id.paradaTextView)
        protected TextView paradaTextView;
        @BindView(R.id.celularTextView)
        protected TextView celularTextView;
        @BindView(R.id.view_separator)
        protected View viewSeparator;
        @BindView(R.id.estadoPasajeroTextView)
        protected TextView estadoPasajeroTextView;

        public StudentsRowHolder(View view) {
            super(view);
            // Fills the annotated fields from view; a missing id fails here, when the row is first
            // created.
            ButterKnife.bind(this, view);
        }
    }
}
