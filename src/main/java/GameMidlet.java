/*
 * Starts the game: the MIDlet records itself and its Display, and builds a form with exit and OK
 * commands. On the first startApp it creates a GameCanvas and shows it. commandAction either
 * quits, or opens the GPURL application property (falling back to a built-in address) and then
 * quits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener{

    /**
     * Set in the constructor so the static exitApp can reach the MIDlet; cleared once it exits.
     */
    static GameMidlet instance;
    Display display;//屏幕
    GameCanvas canvas;
    /**
     * The system can call startApp again after a pause, so the flag keeps the canvas from being
     * created twice.
     */
    boolean started = false;
    Command cmdExit;
    String moreGamesUrl;
    Form moreGamesForm;

    public GameMidlet() {
        moreGamesForm = new Form("More Fun Games!");
        cmdExit = new Command("離開", Command.EXIT, 1);
        moreGamesForm.addCommand(cmdExit);
        // The OK command is not stored, so any command other than cmdExit takes the URL path.
        moreGamesForm.addCommand(new Command("確定", Command.OK, 1));
        moreGamesForm.setCommandListener(this);
        moreGamesUrl = "http://moregames.example/wap/index.jsp";
        instance = this;
        display = Display.getDisplay(this);

    }

    public void startApp() {
        if (started) {
            return;
        }
        started = true;
        canvas = new GameCanvas(display);
        display.setCurrent(canvas);

    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    //监听器
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == cmdExit) {
            exitApp();
            return;
        }

        try {

            // A missing or empty property both fall back to moreGamesUrl.
            if(getAppProperty("GPURL")==null || getAppProperty("GPURL").equals("")){
                platformRequest(moreGamesUrl);
            }else{
                platformRequest(getAppProperty("GPURL"));
            }
            // Exits only if platformRequest returned without throwing.
            exitApp();
        } catch (Exception e) {
            // If the request fails, for example with ConnectionNotFoundException, only a message
            // is printed and the MIDlet keeps running.
            System.out.println("URL not found");
        }
    }
}
