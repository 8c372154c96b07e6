/*
 * Stand-in for the maker's utility library class "MySystem": platform checks and image loading.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

public class MySystem
{
	public static boolean IsMacOSX()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac os x");
	}

	public static boolean isRightMouseClick(int modifiers)
	{
		return (modifiers & InputEvent.BUTTON3_MASK) != 0;
	}

	/**
	 * Loads the image from the root of the class path.
	 */
	public static Image loadImage(String name)
	{
		return Toolkit.getDefaultToolkit().getImage(MySystem.class.getClassLoader().getResource(name));
	}
}
