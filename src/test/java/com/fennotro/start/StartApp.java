package com.fennotro.start;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the stand-in backend and the app under Robolectric from the manifest's launcher, following the
 * steps given in the system property "steps" (see README). Not one of the tests: run it by name (-Dtest=StartApp).
 * While the launcher or the Application class is out of the build, it says which files keep them out.
 */
public class StartApp {

    static final String[] START_CLASSES = {"com.fennotro.MainActivity", "com.fennotro.data.Application"};

    @Test
    public void start() throws Exception {
        boolean missing = false;
        for (String name : START_CLASSES) {
            if (getClass().getClassLoader().getResource(name.replace('.', '/') + ".class") == null) {
                missing = true;
                System.out.println(name + " is not in the build yet.");
            }
        }
        if (missing) {
            String pom = new String(Files.readAllBytes(Paths.get("pom.xml")));
            Matcher out = Pattern.compile("<exclude>([^<]+)</exclude>").matcher(pom);
            int count = 0;
            while (out.find()) count++;
            System.out.println(count + " files are still out of the build (pom.xml, OUT OF BUILD); "
                    + "build/errors lists what keeps each of them out.");
            return;
        }
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!result.wasSuccessful()) throw new AssertionError("the start stopped: see above");
    }
}
