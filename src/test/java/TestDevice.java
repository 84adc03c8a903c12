/*
 * Sets up, once per JVM, a headless MicroEmulator device and a MicroEmulator built as a dynamic
 * proxy, so MIDlet code under test can run without a window. The proxy picks its answer by method
 * name alone. Its two static fields let tests read back what the MIDlet asked for.
 */
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

// Starts MicroEmulator's default device without a window, so that tests can
// create lcdui Images and Fonts; resources are read from the test class path.
// The emulator keeps record stores in memory and notes the MIDlet's requests.
public final class TestDevice
{
	private static boolean ready;
	/**
	 * Every URL the MIDlet passes to platformRequest, in call order.
	 */
	static Vector platformRequests = new Vector();
	/**
	 * Set when notifyDestroyed reaches the proxy; nothing here clears it.
	 */
	static boolean destroyed;

	static synchronized void init() throws Exception
	{
		// Later calls return at once. ready is set only after all setup, so a setup that failed is
		// tried again on the next call.
		if (ready)
			return;

		// Lets the J2SE display and font classes work without a screen.
		System.setProperty("java.awt.headless", "true");

		EmulatorContext context = new EmulatorContext()
		{
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};

		// One in-memory manager serves every record store request within the JVM.
		final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
			TestDevice.class.getClassLoader(), new Class[] { MicroEmulator.class }, (p, m, a) -> {
				if (m.getName().equals("getRecordStoreManager"))
					return records;
				if (m.getName().equals("getResourceAsStream"))
					return TestDevice.class.getResourceAsStream((String) a[0]);
				// Vector.add always returns true, so every platform request is recorded and
				// reported as a success.
				if (m.getName().equals("platformRequest"))
					return Boolean.valueOf(platformRequests.add(a[0]));
				// Every other method returns null; this check only flags notifyDestroyed.
				destroyed |= m.getName().equals("notifyDestroyed");
				return null;
			}));
		DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		ready = true;
	}
}
