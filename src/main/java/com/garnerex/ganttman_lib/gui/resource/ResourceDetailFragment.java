/*
 * Edits the name, phone, email and default role of the hosting activity's resource. Each text
 * field writes back to the resource on every change, and the spinner sets the default role. The
 * options menu dials, texts or emails using the field contents. For a new resource it also offers
 * picking a contact, which fills the name, then fills each of phone and email directly when the
 * contact has one value, or opens a NumberEmailChooserDialogFragment when it has several. onResume
 * reattaches this fragment's listeners to any chooser still held under the "number" or "email"
 * tags.
 */
package com.garnerex.ganttman_lib.gui.resource;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.role.Role;

import java.util.ArrayList;
import java.util.List;

public class ResourceDetailFragment extends SherlockFragment implements
		OnItemSelectedListener {

	/**
	 * Request code checked in onActivityResult to recognise the contact picker's result.
	 */
	private static final int REQ_PICK_CONTACT = 1;
	/**
	 * Columns read from the phone and email data rows of the picked contact.
	 */
	final String[] phoneProjection = new String[] { Phone.NUMBER, Phone.TYPE };
	final String[] emailProjection = new String[] { Email.DATA, Email.TYPE };

	private EditText name;
	private EditText phone;
	private EditText email;
	private Role[] roles;
	private Spinner roleSpinner;
	private static final int MENU_CALL = 1;
	private static final int MENU_SMS = 2;
	private static final int MENU_SEND_EMAIL = 3;
	private static final int MENU_CHOOSE_CONTACT = 80;
	private Resource resource;
	private Project project;

	/**
	 * Tags used both when showing the choosers and when finding them again in onResume, so the two
	 * uses must match.
	 */
	private static final String TAG_NUMBER = "number";
	private static final String TAG_EMAIL = "email";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_resource_detail, container,
				false);
		setHasOptionsMenu(true);
		project = ((ResourceDetailFragmentActivity) getSherlockActivity()).project;
		resource = ((ResourceDetailFragmentActivity) getSherlockActivity()).resource;
		name = (EditText) v.findViewById(R.id.res_name);
		// The text is set before the watcher is attached, so the initial fill does not write back
		// to the resource.
		name.setText(resource.getName());
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit goes straight into the resource; there is no separate save step here.
				resource.setName(s.toString());				
			}
		});
		phone = (EditText) v.findViewById(R.id.res_phone);
		phone.setText(resource.getPhone());
		phone.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				resource.setPhone(s.toString());			
			}
		});
		email = (EditText) v.findViewById(R.id.res_email);
		email.setText(resource.getEmail());
		email.addTextChangedListener(new TextWatcher() {			
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					resource.setEmail(s.toString());				
				}
			});
		roleSpinner = (Spinner) v.findViewById(R.id.role_spinner);
		roleSpinner.setOnItemSelectedListener(this);

		// Only enabled roles are offered. defaultValue stays -1 when the resource's default role
		// is not among them, and then no selection is forced.
		roles = project.getRoleManager().getEnabledRoles();
		List<String> stringRoles = new ArrayList<String>();
		int defaultValue = -1;
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].equals(resource.getDefaultRole())) {
				defaultValue = i;
			}
			stringRoles.add(roles[i].getName());

		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getSherlockActivity(), android.R.layout.simple_spinner_item,
				stringRoles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(adapter);
		if (defaultValue != -1) {
			 roleSpinner.setSelection(defaultValue);
		}
	
		((ResourceDetailFragmentActivity)getSherlockActivity()).setNameField(name);
		return v;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, MENU_CALL, 1, getString(R.string.call))
				.setIcon(R.drawable.call).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_SMS, 2, getString(R.string.sms)).setIcon(R.drawable.sms)
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_SEND_EMAIL, 3, getString(R.string.email))
				.setIcon(R.drawable.new_email).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The Choose contact action is offered only when the activity's isNew flag is set.
		if (((ResourceDetailFragmentActivity) getActivity()).isNew) {		
			menu.add(0, MENU_CHOOSE_CONTACT, 80, getString(R.string.choose_contact))
					.setIcon(R.drawable.list).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for handled items; unknown ids return false so other handlers can take them.
		boolean isOK = true;
		Intent intent = null;
		// Handle item selection
		switch (item.getItemId()) {
		case (MENU_CHOOSE_CONTACT):
			intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQ_PICK_CONTACT);
			break;
		case (MENU_CALL):
			// Only literal spaces are removed, both for the empty check and in the URI. For
			// example, "555 12 34" becomes "tel:5551234".
			if (phone.getText().toString().replaceAll(" ", "").equals("")) {
				Toast.makeText(getSherlockActivity(), R.string.phone_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"
						+ phone.getText().toString().replaceAll(" ", "")));
				try {
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getSherlockActivity(), R.string.no_call_client, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case (MENU_SMS): {
			if (phone.getText().toString().replaceAll(" ", "").equals("")) {
				Toast.makeText(getSherlockActivity(), R.string.phone_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				Uri uri = Uri.parse("smsto:"
						+ phone.getText().toString().replaceAll(" ", ""));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				// The message body starts empty.
				it.putExtra("sms_body", "");
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getSherlockActivity(), R.string.no_sms_client, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case (MENU_SEND_EMAIL):
			if (email.getText().toString().replaceAll(" ", "").equals("")) {
				Toast.makeText(getSherlockActivity(), R.string.email_emapty,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				// The email text is passed as typed, without removing spaces.
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { email.getText().toString() });
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getSherlockActivity(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Fill the phone and email fields from the choosers. A chooser kept over a recreation of the
	 * screen still holds the old fields' listener, so it gets these again on resume.
	 */
	private final NumberEmailChooserDialogFragment.ChooseListener phoneListener = new NumberEmailChooserDialogFragment.ChooseListener() {
		public void onChoose(String data) {
			phone.setText(data);
		}
	};
	private final NumberEmailChooserDialogFragment.ChooseListener emailListener = new NumberEmailChooserDialogFragment.ChooseListener() {
		public void onChoose(String data) {
			email.setText(data);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A chooser kept by the fragment manager is found by its tag and given this fragment's
		// listener again.
		NumberEmailChooserDialogFragment chooser = (NumberEmailChooserDialogFragment) getFragmentManager().findFragmentByTag(TAG_NUMBER);
		if (chooser != null)
			chooser.setListener(phoneListener);
		chooser = (NumberEmailChooserDialogFragment) getFragmentManager().findFragmentByTag(TAG_EMAIL);
		if (chooser != null)
			chooser.setListener(emailListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri contactData;
		switch (requestCode) {
		case (REQ_PICK_CONTACT): {
			// Cancelled picks and other request codes are ignored.
			if (resultCode == getSherlockActivity().RESULT_OK) {
				contactData = data.getData();
				Cursor c = getActivity().managedQuery(contactData, null, null,
						null, null);
				// Only the first row of the picked contact's data is read.
				if (c.moveToFirst()) {
					String id = c.getString(c.getColumnIndexOrThrow(Contacts._ID));
					String hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					String newName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
					name.setText(newName);
					// Phone and email are cleared first, so a contact with no number or email
					// leaves those fields empty rather than keeping the old values.
					email.setText("");
					phone.setText("");	
					// The phone table is queried only when the contact row reports a phone number
					// as "1".
					if (hasPhone.equalsIgnoreCase("1")) {						
						Cursor phones = getActivity().getContentResolver().query( Phone.CONTENT_URI, phoneProjection,  Phone.CONTACT_ID + " = ?", new String[] { id }, null);
						// Phone.DATA names the same column as Phone.NUMBER in the projection.
						final int contactNumberColumnIndex = phones.getColumnIndex(Phone.DATA);
						final int contactTypeColumnIndex = phones.getColumnIndex(Phone.TYPE);
						List<DataType> phoneList = new ArrayList<DataType>();
						if (phones.moveToFirst()) {
							while (!phones.isAfterLast()) {
								String buffer = phones.getString(contactNumberColumnIndex);
								int type = phones.getInt(contactTypeColumnIndex);
								// Converts the numeric type to a localized label such as Home or
								// Mobile for the chooser rows.
								String phoneType = getSherlockActivity().getResources().getString(Phone.getTypeLabelResource(type));
								phoneList.add(new DataType(buffer, phoneType));
								phones.moveToNext();
							}
						}	
						phones.close();
						// With one number it goes straight into the field; with several a chooser
						// opens; with none the field stays cleared.
						if (phoneList.size()==1) {
							phone.setText(phoneList.get(0).data);
						} else if (phoneList.size()>1) {
							NumberEmailChooserDialogFragment numberChooser = new NumberEmailChooserDialogFragment();
							numberChooser.setTitle(getSherlockActivity().getResources().getString(R.string.choose_number));
							numberChooser.setData(phoneList);
							numberChooser.setListener(phoneListener);
							numberChooser.show(getSherlockActivity().getSupportFragmentManager(), TAG_NUMBER);					
						}
					}

					// Emails are looked up whether or not the contact has a phone number.
					Cursor emails = getActivity().getContentResolver().query(Email.CONTENT_URI,emailProjection, Email.CONTACT_ID + " = ?", new String[] { id }, null);
					List<DataType> emailList = new ArrayList<DataType>();
					if (emails.moveToFirst()) {
						while (!emails.isAfterLast()) {
							final int contactEmailColumnIndexEmail = emails.getColumnIndex(Email.DATA);
						    final int contactTypeColumnIndexEmail = emails.getColumnIndex(Email.TYPE);
							String buffer = emails.getString(contactEmailColumnIndexEmail);
							int type = emails.getInt(contactTypeColumnIndexEmail);
							String emailType = getSherlockActivity().getResources().getString(Email.getTypeLabelResource(type));
							emailList.add(new DataType(buffer, emailType));
							emails.moveToNext();
						}
					}
					emails.close();
					// Same rule as for phones: one email fills the field, several open a chooser,
					// none leaves it empty.
					if (emailList.size()==1) {
						email.setText(emailList.get(0).data);
					} else if (emailList.size()>1) {
						NumberEmailChooserDialogFragment emailChooser = new NumberEmailChooserDialogFragment();
						emailChooser.setTitle(getSherlockActivity().getResources().getString(R.string.choose_email));
						emailChooser.setData(emailList);
						emailChooser.setListener(emailListener);
						// If both choosers are needed they are shown one after the other, each
						// with its own tag and listener.
						emailChooser.show(getSherlockActivity().getSupportFragmentManager(), TAG_EMAIL);					
					}
				}
			}
		}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// pos indexes roles because the spinner items were built from roles in the same order.
		resource.setDefaultRole(roles[pos]);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}	

	/**
	 * A contact value paired with its localized type label; getAllAtOnce joins them as "value
	 * (label)" for display.
	 */
	public class DataType {
		protected final String data;
		protected final String type;
		public DataType(String data, String type) {
			this.data = data;
			this.type = type;
		}
		
		public String getAllAtOnce() {
			return data+" ("+type+")";
		}
		
	}
}
