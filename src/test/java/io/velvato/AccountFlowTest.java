package io.velvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bravirel.android.R;

import io.velvato.ui.intro.IntroActivity;
import io.velvato.ui.login.LoginActivity;
import io.velvato.ui.main.MainActivity;
import io.velvato.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountFlowTest extends AppTestBase {

    @Test
    public void launchSignsInWithStoredCredentialsAndOpensMain() {
        MainActivity main = openMain("launch1");
        assertEquals("launch1", Utils.userName);
        assertEquals(Utils.ServerList.get(0), Utils.selectedServer);
        assertEquals(main.getString(R.string.str_disconnected),
                ((TextView) main.findViewById(R.id.text_connect_off)).getText().toString());
    }

    @Test
    public void launchWithoutStoredCredentialsOpensLogin() {
        Utils.setStringByKey(app, "", "username");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("UTO v2.0.0", ((TextView) intro.findViewById(R.id.txtversion)).getText().toString());
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nextActivity(intro, LoginActivity.class);
    }
}
