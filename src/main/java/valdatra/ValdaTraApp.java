package valdatra;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class ValdaTraApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // startup runs on the Swing event thread, so the view is built there.
        show(new ValdaTraView(this));
    }

    /**
     * Windows need no additional configuration, so nothing is done here.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ValdaTraApp
     */
    public static ValdaTraApp getApplication() {
        // Returns the single instance created by launch. Valid only after main has run.
        return Application.getInstance(ValdaTraApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(ValdaTraApp.class, args);
    }
}
