// Stand-in of the host program: an IP that is a middleware (FATFS, FREERTOS, LWIP, USB_DEVICE,
// USB_HOST).
package com.st.microxplorer.mcu;

public class Middleware extends IP {
	Middleware(String sName) {
		super(sName);
	}
}
