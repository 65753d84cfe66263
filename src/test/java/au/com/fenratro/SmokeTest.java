package au.com.fenratro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends AppRunner {
    @Test
    public void starts() {
        start();
        assertEquals("Projects", activity.getSupportActionBar().getTitle());
    }
}
