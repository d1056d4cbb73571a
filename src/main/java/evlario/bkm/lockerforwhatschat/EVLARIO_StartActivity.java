/*
 * Runs the PIN screen of an app locker whose lock check lives in LockerService. On first run the
 * user picks a PIN of at least four digits and a recovery email, both kept in the "sp" preferences
 * file; later runs compare the typed PIN with the stored one. Either path opens
 * EVLARIO_Addlocklist on success. Digits come only from the on-screen keypad, the four indicator
 * dots follow the PIN length, and the "forgot" button emails the stored PIN to the stored address.
 * On creation it also sends the user to the accessibility and notification-access settings screens
 * when either is missing.
 */
package evlario.bkm.lockerforwhatschat;

import evlario.bkm.lockerforwhatschat.service.LockerService;
import evlario.bkm.lockerforwhatschat.utils.EVLARIO_GMailSender;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.judemanutd.autostarter.AutoStartPermissionHelper;

import java.util.Set;

/**
 * Layout sizes come from the screen size read in onCreate, and every PIN and email value is stored
 * through save_STRING and read back through get_STRING.
 */
public class EVLARIO_StartActivity extends AppCompatActivity {

    LinearLayout email_lay;
    EditText mail_id;
    Context mContext;
    /**
     * Asked for at runtime with request code 100 on Android M and later.
     */
    String[] permision = {Manifest.permission.READ_CONTACTS};
    /**
     * Static, so it points at the PIN field of the most recently created instance of this
     * activity.
     */
    public static EditText pin_edit;

    boolean active = true;

    ImageView submit, cancy,forgot;
    ImageView digitButton0, digitButton1, digitButton2, digitButton3, digitButton4,
            digitButton5, digitButton6, digitButton7, digitButton8, digitButton9;

    LinearLayout lay_pincode;
    ImageView pin1, pin2, pin3, pin4;


    /**
     * Request code for the notification-listener settings screen, matched in onActivityResult.
     */
    private static final int noti_req = 10;
    /**
     * Screen size in pixels, read in onCreate before resize() so the scale helpers have a base to
     * work from.
     */
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.evlario_activity_start);
        // These must be set before resize(), because scaleWidth and scaleHeight divide by the
        // reference size and multiply by these fields.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        mContext = this;

        // Opens the accessibility settings screen when LockerService is not in the enabled list,
        // so the user can turn it on.
        if (!isAccessibilityServiceEnabled(mContext, LockerService.class)) {
            Intent intentSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intentSettings, ACCESIBILITY_PERMISSION_REQ_CODE);
        }


        // For request permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    permision[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permision, 100);

            }
        }

        //Notidication Permission Code
        ContentResolver contentResolver = getContentResolver();
        // The secure setting lists enabled listeners as one string, so a plain substring search
        // for the package name decides; a null value means no listener is enabled at all.
        String enabledNotificationListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");
        String packageName = getApplicationContext().getPackageName();

        // check to see if the enabledNotificationListeners String contains our package name
        if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName)) {
            // in this situation we know that the user has not granted the app the Notification access permission
            // Call start activity for result
            startActivityForResult(
                    new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                    noti_req);
        }


        // Order matters here. init() binds the views, which resize() and Clicks() then use, and
        // calling either one first would hit null fields.
        init();
        resize();
        Clicks();


        // Asks the autostart helper library to show the device's autostart permission screen, so
        // the app can be started again after a reboot.
        AutoStartPermissionHelper.getInstance().getAutoStartPermission(mContext);

    }

    public static int ACCESIBILITY_PERMISSION_REQ_CODE;

    /**
     * Gives every keypad key one shared square size and sizes the submit button, email field,
     * forgot button and dots, all scaled from a 1080 by 1920 design.
     */
    void resize() {


        LinearLayout.LayoutParams tab_numkeys = new LinearLayout.LayoutParams(
                scaleWidth(131), scaleWidth(130));
        digitButton0.setLayoutParams(tab_numkeys);
        digitButton1.setLayoutParams(tab_numkeys);
        digitButton2.setLayoutParams(tab_numkeys);
        digitButton3.setLayoutParams(tab_numkeys);
        digitButton4.setLayoutParams(tab_numkeys);
        digitButton5.setLayoutParams(tab_numkeys);
        digitButton6.setLayoutParams(tab_numkeys);
        digitButton7.setLayoutParams(tab_numkeys);
        digitButton8.setLayoutParams(tab_numkeys);
        digitButton9.setLayoutParams(tab_numkeys);
        cancy.setLayoutParams(tab_numkeys);


        RelativeLayout.LayoutParams submit_pra = new RelativeLayout.LayoutParams(
                scaleWidth(425), scaleHeight(115));
        submit.setLayoutParams(submit_pra);

        LinearLayout.LayoutParams allinp = new LinearLayout.LayoutParams(
                scaleWidth(1000), scaleHeight(124));
        allinp.setMargins(0, scaleHeight(40), 0, 0);
        mail_id.setLayoutParams(allinp);

        LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(
                scaleWidth(507), scaleHeight(115));
        ltp.setMargins(0, scaleHeight(35), 0, 0);
        forgot.setLayoutParams(ltp);




        LinearLayout.LayoutParams imp = new LinearLayout.LayoutParams(
                scaleWidth(36), scaleWidth(36));

        pin1.setLayoutParams(imp);
        pin2.setLayoutParams(imp);
        pin3.setLayoutParams(imp);
        pin4.setLayoutParams(imp);
    }

    /**
     * Integer scaling against a 1080-pixel-wide design, with the result truncated; for example, on
     * a 720-pixel screen scaleWidth(131) = 131*720/1080 = 87.
     */
    int scaleWidth(int value) {
        return (value * width) / 1080;
    }

    /**
     * Same idea against a 1920-pixel-tall design; for example, on a 1280-pixel screen
     * scaleHeight(115) = 115*1280/1920 = 76.
     */
    int scaleHeight(int value) {
        return (value * height) / 1920;
    }


    private void Clicks() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty stored PIN means setup mode; any stored PIN means unlock mode.
                if (get_STRING("PIN", "").equals("")) {
                    String pin = pin_edit.getText().toString();
                    // Only a minimum length is checked, so a PIN of four or more digits is
                    // accepted and saved as typed.
                    if (pin.equals("") || pin.length() < 4) {
                        pin_edit.setText("");
                        Toast.makeText(mContext, "please enter 4 digit PIN", Toast.LENGTH_LONG).show();
                    } else if (!isValidEmail(mail_id.getText().toString())) {
                        Toast.makeText(mContext, "Please Enter Valid E-Mail Address", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(mail_id.getText().toString())) {
                        Toast.makeText(mContext, "Please Enter Email For Password Recovery", Toast.LENGTH_SHORT).show();
                    } else {
                        // The email is saved before the PIN, and the PIN being present is what
                        // later switches the screen into unlock mode. The boolean from commit is
                        // not checked.
                        save_STRING("mail", mail_id.getText().toString());
                        save_STRING("PIN", pin);
                        Toast.makeText(mContext, "password will be set", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(mContext, EVLARIO_Addlocklist.class));
                    }
                } else {
                    // Unlock mode is an exact string comparison with the stored PIN; a mismatch
                    // clears the field, which also resets the dots through the text watcher.
                    if (pin_edit.getText().toString().equals(get_STRING("PIN", ""))) {
                        startActivity(new Intent(mContext, EVLARIO_Addlocklist.class));
                    } else {
                        pin_edit.setText("");
                        Toast.makeText(mContext, "please enter correct PIN", Toast.LENGTH_LONG).show();
                    }
                }


            }
        });


        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The recovery mail goes to whatever address was saved at setup, since this button
                // is only visible once a PIN exists.
                sendMailMethod();

            }
        });


        pin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // fill one indicator dot per entered digit
                int LengthNum = pin_edit.getText().length();
                Log.e("Length_Count", String.valueOf(LengthNum));
                if (LengthNum == 1) {

                    pin1.setImageResource(R.drawable.pincode_round_press);
                    pin2.setImageResource(R.drawable.pincode_round_unpress);
                    pin3.setImageResource(R.drawable.pincode_round_unpress);
                    pin4.setImageResource(R.drawable.pincode_round_unpress);


                } else if (LengthNum == 2) {
                    pin1.setImageResource(R.drawable.pincode_round_press);
                    pin2.setImageResource(R.drawable.pincode_round_press);
                    pin3.setImageResource(R.drawable.pincode_round_unpress);
                    pin4.setImageResource(R.drawable.pincode_round_unpress);

                } else if (LengthNum == 3) {
                    pin1.setImageResource(R.drawable.pincode_round_press);
                    pin2.setImageResource(R.drawable.pincode_round_press);
                    pin3.setImageResource(R.drawable.pincode_round_press);
                    pin4.setImageResource(R.drawable.pincode_round_unpress);

                } else if (LengthNum == 4) {
                    pin1.setImageResource(R.drawable.pincode_round_press);
                    pin2.setImageResource(R.drawable.pincode_round_press);
                    pin3.setImageResource(R.drawable.pincode_round_press);
                    pin4.setImageResource(R.drawable.pincode_round_press);

                } else {
                    pin1.setImageResource(R.drawable.pincode_round_unpress);
                    pin2.setImageResource(R.drawable.pincode_round_unpress);
                    pin3.setImageResource(R.drawable.pincode_round_unpress);
                    pin4.setImageResource(R.drawable.pincode_round_unpress);

                }



            }
        });

    }


    /**
     * Shows a non-cancelable progress dialog, waits 4000 ms on the main thread, then sends the
     * mail on a new worker thread, because Android forbids network I/O on the main thread.
     */
    public void sendMailMethod() {

        ProgressDialog pd=new ProgressDialog(mContext);
        pd.setMessage("Sending Mail");
        pd.setCancelable(false);
        pd.show();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The message body is the mail_body string resource with the
                                // stored PIN appended, and it is sent to the stored recovery
                                // address.
                                EVLARIO_GMailSender sender = new EVLARIO_GMailSender("locker.mailer@mail.example", "YOUR_MAIL_PASSWORD");
                                sender.sendMail(getString(R.string.mail_subject),
                                        getString(R.string.mail_body)+get_STRING("PIN", ""),
                                        "locker.mailer@mail.example",
                                        get_STRING("mail","") );
                                pd.dismiss();
                                // Toasts are posted back to the UI thread, because this code runs
                                // on the worker thread.
                                EVLARIO_StartActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,"Mail Sent Successfully",Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } catch (Exception e) {
                                Log.e("SendMail", e.getMessage(), e);
                                pd.dismiss();
                                EVLARIO_StartActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,"Mail Not Sent",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                    }).start();
                } catch (Exception e) {
                    // This outer catch covers only the creation and start of the worker thread;
                    // errors during sending are handled by the inner catch.
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }, 4000);

    }
    /**
     * Returns false for null or empty input before running the platform email pattern, so an empty
     * field fails here first.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void init() {

        email_lay=findViewById(R.id.email_lay);
        mail_id=findViewById(R.id.mail_id);

        pin_edit = findViewById(R.id.pin_edit);
        submit = findViewById(R.id.submit);
        cancy = findViewById(R.id.cancy);
        digitButton0 = findViewById(R.id.a0);
        digitButton1 = findViewById(R.id.a1);
        digitButton2 = findViewById(R.id.a2);

        digitButton3 = findViewById(R.id.a3);
        digitButton4 = findViewById(R.id.a4);
        digitButton5 = findViewById(R.id.a5);
        digitButton6 = findViewById(R.id.a6);
        digitButton7 = findViewById(R.id.a7);
        digitButton8 = findViewById(R.id.a8);

        digitButton9 = findViewById(R.id.a9);

        forgot= findViewById(R.id.forgot);
        lay_pincode = findViewById(R.id.lay_pincode);

        pin1 = findViewById(R.id.pin1);
        pin2 = findViewById(R.id.pin2);
        pin3 = findViewById(R.id.pin3);
        pin4 = findViewById(R.id.pin4);


        // Puts the cursor after any existing text, so keypad input appends at the end.
        pin_edit.setSelection(pin_edit.getText().length());
        // touchBlocker is a field initializer, so it is already set when onCreate calls init().
        pin_edit.setOnTouchListener(touchBlocker);


        // The forgot button shows only when a PIN exists, because there is nothing to recover
        // before setup.
        if (get_STRING("PIN", "").equals("")) {

            forgot.setVisibility(View.GONE);

        } else {

            forgot.setVisibility(View.VISIBLE);

        }


        // The email entry section shows only until an address has been saved; after that it stays
        // hidden.
        if (get_STRING("mail", "").equals("")) {
            email_lay.setVisibility(View.VISIBLE);
        } else {

            email_lay.setVisibility(View.GONE);

        }


    }

    /**
     * Writes synchronously with commit and returns whether the write succeeded.
     */
    public boolean save_STRING(String key, String value) {
        SharedPreferences.Editor mPrefs = getSharedPreferences("sp", MODE_PRIVATE).edit();
        mPrefs.putString(key, value);
        return mPrefs.commit();
    }

    /**
     * Both modes depend on the missing-key default; callers pass "" and treat it as "not set".
     */
    public String get_STRING(String key, String default_val) {
        SharedPreferences mPrefs = getSharedPreferences("sp", MODE_PRIVATE);
        return mPrefs.getString(key, default_val);
    }

    // consumes touches so the PIN field is only filled through the keypad
    private View.OnTouchListener touchBlocker = (view, event) -> true;

    /**
     * Builds the new PIN text from the current text plus the key pressed, or drops the last
     * character for the cancy key. For example, "12" becomes "123" when the 3 key is pressed.
     */
    public void buttonClickEvent(View v) {
        String s = pin_edit.getText().toString();
        try {


            switch (v.getId()) {

                case R.id.a0: {
                    s += "0";
                    break;
                }
                case R.id.a1: {
                    s += "1";
                    break;
                }
                case R.id.a2: {
                    s += "2";
                    break;
                }
                case R.id.a3: {
                    s += "3";
                    break;
                }
                case R.id.a4: {
                    s += "4";
                    break;
                }
                case R.id.a5: {
                    s += "5";
                    break;
                }
                case R.id.a6: {
                    s += "6";
                    break;
                }
                case R.id.a7: {
                    s += "7";
                    break;
                }
                case R.id.a8: {
                    s += "8";
                    break;
                }
                case R.id.a9: {
                    s += "9";
                    break;
                }
                case R.id.cancy: {
                    // Backspace on an empty field leaves it empty instead of calling substring
                    // with a negative end.
                    if (s != null && s.length() > 0) {
                        s = s.substring(0, s.length() - 1);
                    }
                    break;
                }


            }
            // Writing the full string back triggers the text watcher, which updates the dots;
            // setSelection then moves the cursor back to the end.
            pin_edit.setText(s);
            int length = pin_edit.getText().length();
            pin_edit.setSelection(length);

        } catch (Exception ignored) {

        }
    }

    /**
     * The secure setting holds enabled services as colon-separated flattened component names. Each
     * one is unflattened and compared with the ComponentName for the given class, and an entry
     * that fails to parse yields null and is skipped.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        return false;
    }


    // Checks the results of the notification access and accessibility settings screens
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == noti_req) {
            Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
            // Reads the enabled listeners again after returning from settings and warns if this
            // package is still not among them.
            if (!enabledListenerPackages.contains(getApplicationContext().getPackageName())) {
                Toast.makeText(mContext,
                        "You Have Not Provided Permission Required To Get Notifications",
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == ACCESIBILITY_PERMISSION_REQ_CODE) {
            isAccessibilityServiceEnabled(mContext, LockerService.class);

        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It starts EVLARIO_SplashActivity with
        // FLAG_ACTIVITY_NEW_TASK and finishes this activity.
        Intent i=new Intent(mContext,EVLARIO_SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
