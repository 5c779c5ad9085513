/*
 * Lets the user send a message to the passengers of a route, either picked from a list of default
 * messages or typed in. The route and an optional single student arrive as intent extras, and
 * onResume loads the route's students and the default messages through the network service while
 * they are still empty. The recipient choice lives in each Student's checked flag in studentList:
 * the recipients dialog edits it, updateDestinatariosLabel shows it and sendMessage reads it.
 * singleMessage marks that only one recipient exists, so the picker is skipped and the whole
 * studentList is addressed.
 */
package com.weldavel.my_passengers_bus.views.messages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.ParentActivity;
import com.weldavel.my_passengers_bus.models.DefaultMessage;
import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.services.MyFirebaseMessagingService;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesActivity extends ParentActivity {
	public static final String TAG = "MessagesActivity";
	/**
	 * Default messages in the same order as the list rows, so a tapped position maps straight to
	 * its message.
	 */
	List<DefaultMessage> mList;
	@BindView(R.id.messagesListView)
	ListView messagesListView;
	@BindView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeLayout;
	@BindView(R.id.edittext_destinatarios)
	EditText edittextDestinatarios;
	@BindView(R.id.edittext_mensaje)
	EditText edittextMensaje;
	/**
	 * True when the activity was opened for one student or the route has exactly one student; the
	 * label then lists names whatever their checks, and sendMessage sends to all of studentList.
	 */
	boolean singleMessage;
	private Route route;
	private ArrayList<Student> studentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		route = (Route) getIntent().getSerializableExtra("extra_route");
		Student student = (Student) getIntent().getSerializableExtra("extra_student");
		// Opening for one student builds a one-item recipient list, which also makes onResume skip
		// fetching the route's students.
		if (student != null) {
			studentList = new ArrayList<>();
			student.setChecked(true);
			studentList.add(student);
			singleMessage = true;
			updateDestinatariosLabel();
		}
		configView();
		configList();
	}

	private void configView() {
		// TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
		// the recipient picker.
		edittextDestinatarios.setInputType(InputType.TYPE_NULL);
		edittextDestinatarios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShowDestinatarios();
			}
		});
		edittextMensaje.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action with text sends the message; with empty text it returns false
				// so the default action handling runs.
				if (edittextMensaje.getText().length() > 0) {
					onClickSendMessage();
					return true;
				} else return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each load runs only while its data is empty, so resuming does not fetch again;
		// setStudents dereferences route, so the intent must carry extra_route whenever no student
		// extra is given.
		if (studentList == null || studentList.isEmpty())
			setStudents();
		if (mList == null || mList.isEmpty())
			setMessages();
	}

	private void setStudents() {
		getProcessDialog().setMessage(getString(R.string.process_searching_passengers));
		getProcessDialog().show();
		getVolleyService().getStudentsByRoute(route.getPkSchoId(), new VolleyResult<JSONArray>() {
			@Override
			public void onSuccess(JSONArray response) throws Exception {
				int studentsSize = response.length();
				studentList = new ArrayList<>();
				// Each element holds the student as the string value under fkStudId, parsed by
				// Gson; for example, two elements give a two-student list with singleMessage
				// false, and one element sets it true.
				if (studentsSize > 0) {
					Gson gson = new Gson();
					for (int i = 0; i < studentsSize; i++) {
						JSONObject object = response.getJSONObject(i);
						String data = object.getString("fkStudId");
						studentList.add(gson.fromJson(data, Student.class));
					}
				}
				singleMessage = studentList.size() == 1;
				updateDestinatariosLabel();
				getProcessDialog().hide();
			}

			@Override
			public void onError(VolleyError mError, JSONArray response) {
				Toast.makeText(MessagesActivity.this, response != null ? response.toString() : mError.getMessage(), Toast.LENGTH_LONG).show();
				getProcessDialog().hide();
				// A failed student load closes the activity, since no recipients could be chosen.
				finish();
			}
		});
	}

	private void configList() {
		messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendMessage(mList.get(position));
			}
		});
	}

	private void setMessages() {
		swipeLayout.setRefreshing(true);
		getVolleyService().getDefaultMessages(1, new VolleyResult<String>() {
			@Override
			public void onSuccess(String response) throws Exception {
				Gson gson = new Gson();
				// Gson builds the list from the JSON array, and the plain ArrayAdapter shows each
				// message through its toString in item_message.
				mList = gson.fromJson(response, new TypeToken<List<DefaultMessage>>() {
				}.getType());
				ArrayAdapter<DefaultMessage> adapter = new ArrayAdapter<>(MessagesActivity.this, R.layout.item_message, mList);
				messagesListView.setAdapter(adapter);
				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);
			}

			@Override
			public void onError(VolleyError mError, String response) {
				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);
				Toast.makeText(MessagesActivity.this, response != null ? response : mError.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	@OnClick(R.id.button_destinatarios)
	void onClickShowDestinatarios() {
		// With one recipient there is nothing to choose, so the picker stays closed.
		if (studentList.size() == 1)
			return;
		String[] mItems = new String[studentList.size()];
		boolean[] mItemsSelected = new boolean[studentList.size()];
		// Names and checked flags are taken at the same index as studentList, so the dialog's
		// which index updates the matching Student directly.
		for (int i = 0; i < studentList.size(); i++) {
			Student mData = studentList.get(i);
			mItems[i] = mData.getName();
			mItemsSelected[i] = mData.isChecked();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_recipients)
				.setMultiChoiceItems(mItems, mItemsSelected, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Checks change the Student objects at once, even if the dialog is
						// dismissed without OK; OK only refreshes the label.
						studentList.get(which).setChecked(isChecked);
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						updateDestinatariosLabel();
					}
				});
		builder.create().show();
	}

	@OnClick(R.id.button_mensaje)
	void onClickSendMessage() {
		if (edittextMensaje.getText().length() > 0) {
			DefaultMessage message = new DefaultMessage();
			message.setDetail(edittextMensaje.getText().toString());
			sendMessage(message);
		} else showKeyboard(edittextMensaje);
	}

	private void updateDestinatariosLabel() {
		// Joins with commas the names of checked students, or of every student when singleMessage
		// is set; for example, checks on A and C out of A, B, C give "A, C", while all three
		// checked leave the field empty.
		StringBuilder mStringBuidler = new StringBuilder();
		boolean all = true;
		for (Student studentData : studentList) {
			if (studentData.isChecked() || singleMessage) {
				if (mStringBuidler.length() > 0) {
					mStringBuidler.append(", ");
				}
				mStringBuidler.append(studentData.getName());
			} else {
				all = false;
			}
		}
		// An empty label stands for all passengers
		if (all && !singleMessage) {
			edittextDestinatarios.setText("");
		} else {
			edittextDestinatarios.setText(mStringBuidler.toString());
		}

	}

	private void sendMessage(DefaultMessage pDefaultMessage) {
		getProcessDialog().setMessage(getString(R.string.process_sending_message));
		getProcessDialog().show();
		hideKeyboard(edittextMensaje);
		ArrayList<Student> recipientList = new ArrayList<>();
		boolean forAll = true;
		// For example, out of A, B and C with only B checked the recipients are [B] and forAll
		// turns false; with none checked the list stays empty and falls back to all three, and in
		// single mode the loop is skipped, so forAll stays true.
		if (!singleMessage) {
			for (Student studentData : studentList) {
				if (studentData.isChecked()) {
					recipientList.add(studentData);
				} else {
					forAll = false;
				}
			}
		}
		// Without a partial selection the message goes to every passenger
		if (forAll || recipientList.isEmpty()) {
			recipientList = studentList;
		}
		// The recipients are passed as a trailing array; on success a toast is shown and the
		// activity closes, while on failure the dialog is hidden and the screen stays open.
		getVolleyService().sendFCM(1, MyFirebaseMessagingService.TYPE_FCM_MESSAGE, pDefaultMessage, new VolleyResult<String>() {
			@Override
			public void onSuccess(String response) throws Exception {
				Toast.makeText(MessagesActivity.this, R.string.success_message_sent, Toast.LENGTH_LONG).show();
				getProcessDialog().hide();
				finish();
			}

			@Override
			public void onError(VolleyError mError, String response) {
				super.onError(mError, response);
				getProcessDialog().hide();
			}
		}, recipientList.toArray());
	}
}
