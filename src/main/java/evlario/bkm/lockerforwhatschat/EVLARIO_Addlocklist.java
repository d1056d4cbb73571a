/*
 * Lets the user keep a list of WhatsApp contact names, add to it through WhatsApp's contact
 * picker, remove entries after a confirmation dialog, and change a PIN. The list is stored as JSON
 * in the default shared preferences under "locka", and the PIN is stored in the private "sp"
 * preferences. onCreate sizes the top bar and starts loading an interstitial ad. onResume calls
 * myinit, which re-reads the saved list, binds it to EVLARIO_GalleryAdapter and wires the
 * change-PIN and add buttons. A picked contact comes back through onActivityResult and is turned
 * into a display name by getContactName. That name is merged with the saved list, de-duplicated
 * and saved, and then myinit rebuilds the list view.
 */
package evlario.bkm.lockerforwhatschat;

import evlario.bkm.lockerforwhatschat.Adapter.EVLARIO_GalleryAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static android.widget.RelativeLayout.CENTER_VERTICAL;

public class EVLARIO_Addlocklist extends AppCompatActivity {

	RelativeLayout tops; ImageView iv_menu,addbutton,back,changepin;
	int width,height;

    EVLARIO_GalleryAdapter adapter;
    ListView list;
    Playinterface pif;
	
	Context mContext;
	/**
	 * Working list for additions: onActivityResult appends the new name and every saved entry,
	 * de-duplicates it and saves it. It is cleared only in the remove path, so between removals it
	 * keeps the entries from earlier picks.
	 */
	ArrayList<String> lock_array = new ArrayList<String>();

    /**
     * List the adapter is built from in myinit; the remove callback edits it by position and saves
     * it back under "locka".
     */
    ArrayList<String> saved_array = new ArrayList<String>();
    /**
     * Matched in onActivityResult to recognise the result coming back from the WhatsApp picker.
     */
    private final static int REQUEST_CODE_PICK_WHATSAPP = 224;
    public static final int BINDER_CRASH = 0x10000000;
    /**
     * Static, so the values outlive this instance. whatsAppOpened is set in onClickWhatsApp before
     * the WhatsApp check, so it becomes true even when WhatsApp is missing.
     */
    public static boolean whatsAppOpened,sessionFlag;
    public static String sessionValue="";
    /**
     * Created and set loading in onCreate; onBackPressed reads isLoaded() to choose its path.
     */
    InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evlario_activity_addlocklist);
        // Full-screen window with the keyboard hidden at start; the change-PIN dialog toggles it
        // on explicitly.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        loadInterstitial();

        // Cached screen size feeds scaleWidth and scaleHeight, so it must be read before any view
        // is sized; until then both methods return 0.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
		
		mContext=this;
		
		tops=findViewById(R.id.tops);
		iv_menu=findViewById(R.id.iv_menu);
		
		// Top bar spans the full width and is 150 reference units tall, e.g. 100 px on a 720 px
		// wide screen.
		LayoutParams prms=new LayoutParams(width, scaleWidth(150));
		tops.setLayoutParams(prms);
		
		prms=new LayoutParams(scaleWidth(90), scaleWidth(90));
		prms.setMargins(scaleWidth(30), 0, 0, 0);
		prms.addRule(CENTER_VERTICAL);
		iv_menu.setLayoutParams(prms);

		iv_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuDialog();
			}
		});

	}
	
	/**
	 * Maps a width on a 1080-wide reference layout to this screen. With width 720, scaleWidth(90)
	 * = 720*90/1080 = 60. Integer division truncates, and square views use this method for both
	 * sides so they stay square.
	 */
	int scaleWidth(int sc){
		return (width*sc)/1080;
	}

	/**
	 * Same mapping against a 1920-tall reference: with height 1280, scaleHeight(150) =
	 * 1280*150/1920 = 100.
	 */
	int scaleHeight(int sc){
		return (height*sc)/1920;
	}

	/**
	 * Shows a full-screen side menu. Tapping the background or any wired row dismisses the menu
	 * first, then that row's action runs.
	 */
	void menuDialog(){
		/*Creating Dialog Object and Initiating*/
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.evlario_menu_dialog);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();

		LinearLayout lay_menu=dialog.findViewById(R.id.lay_menu);
		ImageView popup_topbar=dialog.findViewById(R.id.popup_topbar);

		LinearLayout lay_home=dialog.findViewById(R.id.lay_home);
		ImageView iv_home=dialog.findViewById(R.id.iv_home);
		View divider1=dialog.findViewById(R.id.divider1);

		LinearLayout lay_setting=dialog.findViewById(R.id.lay_setting);
		ImageView iv_setting=dialog.findViewById(R.id.iv_setting);
		View divider2=dialog.findViewById(R.id.divider2);

		LinearLayout lay_about=dialog.findViewById(R.id.lay_about);
		ImageView iv_about=dialog.findViewById(R.id.iv_about);

		LinearLayout lay_box1=dialog.findViewById(R.id.lay_box1);

		LinearLayout lay_share=dialog.findViewById(R.id.lay_share);
		ImageView iv_share=dialog.findViewById(R.id.iv_share);
		View divider3=dialog.findViewById(R.id.divider3);

		LinearLayout lay_rate=dialog.findViewById(R.id.lay_rate);
		ImageView iv_rate=dialog.findViewById(R.id.iv_rate);
		View divider4=dialog.findViewById(R.id.divider4);

		LinearLayout lay_feedback=dialog.findViewById(R.id.lay_feedback);
		ImageView iv_feedback=dialog.findViewById(R.id.iv_feedback);

		LinearLayout lay_box2=dialog.findViewById(R.id.lay_box2);

		LinearLayout lay_change_pass=dialog.findViewById(R.id.lay_change_pass);
		ImageView iv_change_pass=dialog.findViewById(R.id.iv_change_pass);
		View divider5=dialog.findViewById(R.id.divider5);

		LinearLayout lay_policy=dialog.findViewById(R.id.lay_policy);
		ImageView iv_policy=dialog.findViewById(R.id.iv_policy);
		View divider6=dialog.findViewById(R.id.divider6);

		LinearLayout lay_bg_menu=dialog.findViewById(R.id.lay_bg_menu);

		lay_bg_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// Menu panel is 722 of 1080 reference units wide. The icons share one params object, the
		// dividers another and both boxes a third, since each group gets identical sizes.
		lay_menu.setLayoutParams(new LinearLayout.LayoutParams(scaleWidth(722), LayoutParams.MATCH_PARENT));
		popup_topbar.setLayoutParams(new LinearLayout.LayoutParams(scaleWidth(722), scaleHeight(150)));

		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(scaleWidth(90), scaleWidth(61));
		params.setMargins(scaleWidth(35), 0, 0, 0);
		iv_home.setLayoutParams(params);
		iv_setting.setLayoutParams(params);
		iv_about.setLayoutParams(params);
		iv_share.setLayoutParams(params);
		iv_rate.setLayoutParams(params);
		iv_feedback.setLayoutParams(params);
		iv_change_pass.setLayoutParams(params);
		iv_policy.setLayoutParams(params);

		params=new LinearLayout.LayoutParams(scaleWidth(649), scaleHeight(4));
		divider1.setLayoutParams(params);
		divider2.setLayoutParams(params);
		divider3.setLayoutParams(params);
		divider4.setLayoutParams(params);
		divider5.setLayoutParams(params);
		divider6.setLayoutParams(params);

		params=new LinearLayout.LayoutParams(scaleWidth(722), scaleHeight(172));
		lay_box1.setLayoutParams(params);
		lay_box2.setLayoutParams(params);

		    /*Click Listener*/
		lay_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		lay_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String appPackageName=getPackageName();
				// Shares a store link built from this app's own package name.
				String shareBody = "https://play.google.com/store/apps/details?id="+appPackageName;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(share, "Share via"));
			}
		});

		lay_rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The market: URI opens a store app; if nothing handles it,
				// ActivityNotFoundException falls back to the same page over https.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			}
		});

		lay_change_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reuses the change-PIN button's own listener. changepin is assigned in myinit,
				// which onResume has already run by the time the menu can be opened.
				changepin.performClick();
			}
		});

		lay_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(EVLARIO_Addlocklist.this, EVLARIO_PolicyActivity.class));
			}
		});


	}

    
    /**
     * Stores the list as a JSON array string in the default shared preferences. apply() writes to
     * disk in the background, but a later getArrayList in this process sees the new value at once.
     */
    public void saveArrayList(ArrayList<String> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
     }

    /**
     * Each call deserializes a fresh ArrayList, so changing the result does not touch the stored
     * value. With nothing stored under the key, Gson returns null for the null string, and callers
     * that call isEmpty() on it throw into their catch blocks.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Row callback used by EVLARIO_GalleryAdapter. position is the index in the list the adapter
     * was built from.
     */
    public interface Playinterface {
        void onRemoveClick(int position);

    }

    /**
     * Looks up a display name for a phone number through the contacts PhoneLookup filter URI and
     * takes the first matching row. Returns "Unknown" when the query gives no cursor or no match,
     * so every unmatched number yields the same entry and, after de-duplication, they all share
     * one row.
     */
    public String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return "Unknown";
        }
        String contactName = "Unknown";
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }
    /**
     * Runs on every onResume and after each picked contact. It positions the top-bar buttons,
     * re-reads "locka" into a new adapter and re-attaches the button listeners. An absent or empty
     * saved list leaves the ListView's current adapter as it was.
     */
    public void myinit() {
        changepin = findViewById(R.id.changepin);
        addbutton = findViewById(R.id.addbutton);

        // changepin sits 110 reference units from the right edge and addbutton 25, both
        // right-aligned, so addbutton is the outermost button.
        RelativeLayout.LayoutParams prms=new RelativeLayout.LayoutParams(scaleWidth(90), scaleWidth(90));
        prms.setMargins(0, 0, scaleWidth(110), 0);
        prms.addRule(CENTER_VERTICAL);
        prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        changepin.setLayoutParams(prms);

        prms=new RelativeLayout.LayoutParams(scaleWidth(90), scaleWidth(90));
        prms.setMargins(0, 0, scaleWidth(25), 0);
        prms.addRule(CENTER_VERTICAL);
        prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addbutton.setLayoutParams(prms);


        list = findViewById(R.id.list);
        try {
            // Throws NullPointerException when nothing has been saved yet; the catch below then
            // skips binding the adapter.
            if (!getArrayList("locka").isEmpty()) {
                saved_array.clear();
                saved_array = getArrayList("locka");
                // Remove callback: position indexes saved_array, and confirming removes that entry
                // and rewrites "locka".
                adapter = new EVLARIO_GalleryAdapter(mContext, saved_array,new Playinterface() {

                    @Override
                    public void onRemoveClick(final int position) {

                        final Dialog dialog = new Dialog(EVLARIO_Addlocklist.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.evlario_delete_dialog);
                        dialog.show();

                        LinearLayout lay_exit_popup=dialog.findViewById(R.id.lay_exit_popup);
                        TextView exit_text=dialog.findViewById(R.id.exit_text);
                        ImageView iv_no=dialog.findViewById(R.id.iv_no);
                        ImageView iv_yes=dialog.findViewById(R.id.iv_yes);

                        // The delete dialog is nearly full width: 1040 of 1080 reference units.
                        lay_exit_popup.setLayoutParams(new LinearLayout.LayoutParams(scaleWidth(1040), scaleHeight(400)));

                        LinearLayout.LayoutParams prms=new LinearLayout.LayoutParams(scaleWidth(279), scaleHeight(102));
                        iv_no.setLayoutParams(prms);
                        iv_yes.setLayoutParams(prms);

                        iv_no.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        iv_yes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // lock_array is rebuilt from saved_array after the removal, so the next
                                // contact added in onActivityResult is merged with the current
                                // list and not the old one.
                                lock_array.clear();
                                saved_array.remove(position);
                                getArrayList("locka").clear();
                                for (int i=0;i<saved_array.size();i++){
                                    lock_array.add(saved_array.get(i));
                                }
                                // De-duplicates in place and keeps first occurrences; j--
                                // re-checks the element that shifted into slot j. With [A, B, A,
                                // A], j=2 removes an A and steps back, then the next A shifted to
                                // slot 2 is removed too, leaving [A, B].
                                for (int i=0; i < saved_array.size() ; i++) {
                                    for (int j= i + 1; j < saved_array.size(); j++) {
                                        if (saved_array.get(i).equals(saved_array.get(j))) {
                                            saved_array.remove(j); j--;
                                        }
                                    }
                                }
                                saveArrayList(saved_array,"locka");
                                // Redraws the rows after saved_array has changed.
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }


                });
                list.setAdapter(adapter);
            }
        }catch (Exception e){e.printStackTrace();}

        // Listeners are attached again on each myinit call, replacing the earlier ones.
        changepin.setOnClickListener(new OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                ((InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


                // Two-step dialog: box1 checks the current PIN. Only after a match is box2 shown
                // and submit2 given a listener, so submit2 does nothing before that.
                final Dialog dialog2 = new Dialog(mContext );
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog2.setCancelable(true);
                dialog2.setContentView(R.layout.evlario_change_pin);
                final EditText oldpin=dialog2.findViewById(R.id.oldpin);
                final ImageView submit=dialog2.findViewById(R.id.submit);
                final EditText oldpin2=dialog2.findViewById(R.id.oldpin2);
                final ImageView submit2=dialog2.findViewById(R.id.submit2);
                final LinearLayout box1=dialog2.findViewById(R.id.box1);
                final LinearLayout box2=dialog2.findViewById(R.id.box2);
                RelativeLayout boxen=dialog2.findViewById(R.id.boox);
                View popup_divider=dialog2.findViewById(R.id.popup_divider);
                View popup_divider2=dialog2.findViewById(R.id.popup_divider2);

                final LinearLayout layout_edit1=dialog2.findViewById(R.id.layout_edit1);
                ((InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout_edit1.getWindowToken(), 0);

                // Same 1080x1920 scaling as scaleWidth and scaleHeight, computed inline from
                // freshly read display metrics.
                RelativeLayout.LayoutParams prms=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*633/1080, getResources().getDisplayMetrics().heightPixels*562/1920);
                prms.addRule(RelativeLayout.CENTER_IN_PARENT);
                boxen.setLayoutParams(prms);

                prms=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*425/1080, getResources().getDisplayMetrics().heightPixels*115/1920);
                prms.addRule(RelativeLayout.CENTER_IN_PARENT);
                submit.setLayoutParams(prms);
                submit2.setLayoutParams(prms);

                LinearLayout.LayoutParams prmss=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*542/1080, getResources().getDisplayMetrics().heightPixels*4/1920);
                popup_divider.setLayoutParams(prmss);
                popup_divider2.setLayoutParams(prmss);


                submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the entry with the "PIN" stored in the "sp" preferences. With
                        // no PIN stored the default is "", so an empty entry matches.
                        if(oldpin.getText().toString().equals(get_STRING("PIN",""))){
                            box1.setVisibility(View.GONE);
                            box2.setVisibility(View.VISIBLE);
                            oldpin2.requestFocus();
                            submit2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String pass=oldpin2.getText().toString();
                                    // Accepts any new PIN of four or more characters: "12345" is
                                    // saved, while "123" clears the field and shows the hint.
                                    if(!pass.equals("") && pass.length() >= 4){
                                        // commit() writes synchronously, so the new PIN is stored
                                        // before the dialog closes.
                                        save_STRING("PIN",pass);
                                        Toast.makeText(mContext, "password will be set", Toast.LENGTH_SHORT).show();
                                        ((InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout_edit1.getWindowToken(), 0);
                                        dialog2.dismiss();

                                    }else{
                                        oldpin2.setText("");
                                        Toast.makeText(mContext, "please enter 4 digit PIN", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }else{
                            oldpin.setText("");
                            Toast.makeText(mContext, "please enter correct password", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog2.show();
            }
        });

        addbutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickWhatsApp();
            }
        });

    }
    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Opens WhatsApp's contact picker only when a launch intent exists for com.whatsapp; otherwise
     * a toast asks the user to install it.
     */
    @SuppressLint("WrongConstant")
    public void onClickWhatsApp() {
        whatsAppOpened = true;

        if(getPackageManager().getLaunchIntentForPackage("com.whatsapp")!=null ) {
            // WhatsApp's contact picker hands the chosen contact back to onActivityResult.
            Intent launchIntent = new Intent(Intent.ACTION_PICK);
            launchIntent.setPackage("com.whatsapp");
            startActivityForResult(launchIntent, REQUEST_CODE_PICK_WHATSAPP);
        }else {
            Toast.makeText(mContext,"Please install WhatsApp...",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * PIN storage uses the private "sp" file, separate from the default preferences holding
     * "locka". commit() blocks until the write finishes and returns whether it succeeded.
     */
    public boolean save_STRING(String key, String val) {
        SharedPreferences pref = getSharedPreferences("sp",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        return editor.commit();
    }
    /**
     * Returns defValue when the key is absent from "sp".
     */
    public String get_STRING(String key,String defValue) {
        SharedPreferences pref = getSharedPreferences("sp",MODE_PRIVATE);
        return pref.getString(key, defValue);
    }


    @Override
    public void onBackPressed() {
        // Once an ad is loaded, the activity finishes only after the ad is closed, and this path
        // does not start EVLARIO_StartActivity.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();

        } else {
            // With no ad loaded, the text of EVLARIO_StartActivity's static pin_edit is cleared
            // before that activity is started in a new task and this one finishes.
            EVLARIO_StartActivity.pin_edit.setText("");
            Intent i = new Intent(mContext, EVLARIO_StartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onResume() {
        // myinit runs on each resume so the list shows what is saved. When returning from the
        // picker, onActivityResult has already called it once before this point.
        super.onResume();
        myinit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's OK result that carries a "contact" extra is handled; anything else
        // leaves the list unchanged.
        if (requestCode == REQUEST_CODE_PICK_WHATSAPP) {
            if (resultCode == RESULT_OK) {
                if(data.hasExtra("contact")) {
                    // Keeps the part of the returned address before "@". For example,
                    // "123456789012@x" gives "123456789012", which the next step cuts to
                    // "3456789012".
                    String till_Ten_Digit_Of_Address = data.getStringExtra("contact").split("@")[0];
                    // A longer address is cut to its last ten digits; a shorter one is looked up whole.
                    if (till_Ten_Digit_Of_Address.length() > 10) {
                        till_Ten_Digit_Of_Address = till_Ten_Digit_Of_Address.substring
                                (till_Ten_Digit_Of_Address.length() - 10);
                    }
                    Log.e("sd", "The selected Whatsapp address is: " + till_Ten_Digit_Of_Address);

                    // The display name, not the number, is stored, so two contacts with the same
                    // name collapse into one entry.
                    lock_array.add(getContactName(mContext,till_Ten_Digit_Of_Address));
                    try {
                        // Appends every saved entry after the new name, reading preferences again
                        // on each iteration. With nothing saved this throws and the empty catch
                        // skips the de-duplication, but the new name is still saved below.
                        if (!getArrayList("locka").isEmpty()) {
                            for (int i=0;i<getArrayList("locka").size();i++) {
                                lock_array.add(getArrayList("locka").get(i));
                            }
                        }
                        // Keeps first occurrences. Starting from an empty lock_array, a new "Ann"
                        // with saved [Bob, Ann] gives [Ann, Bob, Ann] and then [Ann, Bob], so the
                        // pick moves to the front. When lock_array still holds earlier entries,
                        // the new name follows them instead.
                        for (int i=0; i < lock_array.size() ; i++) {
                            for (int j= i + 1; j < lock_array.size(); j++) {
                                if (lock_array.get(i).equals(lock_array.get(j))) {
                                    lock_array.remove(j); j--;
                                }
                            }
                        }
                    }
                    catch (Exception e){}

                    // Saves the merged list and rebinds: myinit builds a new adapter from the list
                    // just saved.
                    saveArrayList(lock_array,"locka");
                    myinit();
                }
            }
        }
    }

    /**
     * The ad unit id comes from a string resource and the request from ConsentSDK. Loading is
     * asynchronous, which is why onBackPressed checks isLoaded() rather than assuming the ad is
     * ready.
     */
    private void loadInterstitial() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
