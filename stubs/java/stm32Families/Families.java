/*
 * Stand-in of an outside engine (the device families library of the host program): it gives the
 * default C defines of a device. It reads no device database: the defines come from the name.
 */
package stm32Families;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.xpath.XPathExpressionException;

public class Families {

	/**
	 * The defines every project of the device needs: "USE_HAL_DRIVER" and the device define, the
	 * first nine characters of the name followed by "xx" ("STM32F407VGTx" gives "STM32F407xx").
	 * @param mcuName the device name
	 * @param ide the toolchain (the defines do not depend on it here)
	 * @param deviceDataBase the device database folder (not read here)
	 */
	public static Vector<String> getDefaultDefines(String mcuName, String ide, File deviceDataBase)
			throws IOException, XPathExpressionException {
		Vector<String> defines = new Vector<String>();
		defines.add("USE_HAL_DRIVER");
		defines.add(mcuName.substring(0, 9) + "xx");
		return defines;
	}
}
