package io.velvato;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.velvato.ui.intro.IntroActivity;
import io.velvato.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user does (README): IntroActivity, against the backend named by
 * -Dvelvato.baseUrl; prints the screen it reaches. Not part of the test suite (run with -Dtest=Launch).
 */
public class Launch extends AppTestBase {

    @Test
    public void start() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        System.out.println("Started " + intro.getClass().getSimpleName() + " against " + Utils.BASE_URL);
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("Reached screen: " + next.getComponent().getShortClassName());
    }
}
