/*
 * Shows the policy screen by inflating its layout; it has no other logic.
 */
package evlario.bkm.lockerforwhatschat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EVLARIO_PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evlario_activity_policy);
    }
}
