package com.fennotro.start;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** What StartApp runs under Robolectric: the stand-in backend, then the launcher and the given steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    /**
     * Runs once, before run, so the backend is up before the app makes its first request.
     */
    @BeforeClass
    public static void backend() throws Exception {
        StubServer server = StubServer.startForApp();
        System.out.println("stand-in backend at " + server.baseUrl());
    }

    @Test
    public void run() throws Exception {
        // This is set before launch so the app has a location from its start.
        AppDriver.setLocation(Double.parseDouble(System.getProperty("latitude", "19.0760")),
                Double.parseDouble(System.getProperty("longitude", "72.8777")));
        AppDriver driver = new AppDriver(new File("target/start"));
        driver.launch();
        // Seconds, as a double, so "0.5" waits half a second.
        driver.settle(Double.parseDouble(System.getProperty("wait", "3")));
        driver.report("launch");
        String steps = System.getProperty("steps", "");
        // For "type:title=Hi; click:save;;wait" the pieces are trimmed, and the empty one between
        // the two semicolons is skipped.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            // Only the first colon splits the step, so "text:Time: 5" gives the argument "Time:
            // 5".
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (verb) {
                case "type":
                    // This splits at the first '=', so "title=a=b" types "a=b". An argument with
                    // no '=' throws StringIndexOutOfBoundsException.
                    driver.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "click":
                    driver.click(arg);
                    break;
                case "text":
                    driver.clickText(arg);
                    break;
                case "row":
                    driver.clickText(arg.substring(arg.indexOf('=') + 1), arg.substring(0, arg.indexOf('=')));
                    break;
                case "hint":
                    driver.typeHint(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "menu":
                    driver.menu(arg);
                    break;
                case "back":
                    driver.back();
                    break;
                case "leave":
                    driver.leaveApp();
                    break;
                case "return":
                    driver.returnToApp();
                    break;
                case "restart":
                    driver.launch();
                    break;
                case "wait":
                    driver.settle(arg.isEmpty() ? 3 : Double.parseDouble(arg));
                    break;
                default:
                    // An unknown verb ends the run, and StartApp reports the failure.
                    throw new IllegalArgumentException("unknown step " + step
                            + " (steps: type:ID=TEXT, hint:HINT=TEXT, click:ID, "
                            + "text:TEXT, row:ROW=TEXT, menu:TITLE, back, leave, return, restart, wait[:SECONDS])");
            }
            driver.report(step);
        }
    }
}
