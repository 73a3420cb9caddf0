/*
 * Reads eight launch arguments into static fields, then creates the main display, makes it current
 * and runs it on its own thread. On resume it refreshes that display, but only when
 * attributeChanged is set.
 */
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.PhoneSystem;

/**
 * 启动类
 * 读取启动参数并显示主画面
 */
public class AppLauncher extends IApplication {

    public static MainDisplay display = null;
    public static String sourceUrl = null;
    public static String[] args = null;
    public static String entryName = null;

    public static int firstIntArg = 0;
    public static int secondIntArg = 0;
    public static int thirdIntArg = 0;

    public static String stringArg = null;
    public static boolean flagArg = false;
    public static String extraArg = null;

    public static boolean attributeChanged = false;

    public void start() {
        sourceUrl = getSourceURL();
        args = getArgs();
        // The args array needs at least eight entries, or an ArrayIndexOutOfBoundsException is
        // thrown, and entries 1, 2 and 4 must be decimal integers, or Integer.parseInt throws
        // NumberFormatException.
        entryName = args[0];
        firstIntArg = Integer.parseInt(args[1]);
        secondIntArg = Integer.parseInt(args[2]);
        stringArg = args[3];
        thirdIntArg = Integer.parseInt(args[4]);
        if (args[5].equals("true")) {
        }
        // Only the exact lowercase string "true" sets flagArg; "TRUE" leaves it false.
        if (args[6].equals("true")) {
            flagArg = true;
        }
        extraArg = args[7];

        // "0" 表示没有额外参数
        if (args[7].equals("0")) {
            extraArg = "";
        }

        display = new MainDisplay();
        MainDisplay.app = this;

        System.gc();

        Display.setCurrent(display);
        new Thread(display).start();

    }

    public void resume() {
        if (attributeChanged == true) {
            display.refresh();
            if (PhoneSystem.getAttribute(0) == 1) {
                PhoneSystem.setAttribute(0, 1);
            }
        }
    }
}
