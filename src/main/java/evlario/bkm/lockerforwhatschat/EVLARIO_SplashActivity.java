/*
 * Entry screen whose start control opens the PIN screen and then finishes itself.
 */
package evlario.bkm.lockerforwhatschat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class EVLARIO_SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evlario_activity_splash);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EVLARIO_SplashActivity.this, EVLARIO_StartActivity.class));
                // Finishing drops the splash from the back stack; back from the PIN screen starts
                // a fresh splash instead, as LockListTest checks.
                finish();
            }
        });
    }
}
