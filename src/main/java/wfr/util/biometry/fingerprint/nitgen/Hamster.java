/*
 * Captures one fingerprint through a native biometric library bound with JNA, and keeps the
 * resulting template in text form for later reads. A capture runs a fixed sequence: it initialises
 * a library handle, opens the auto-detected device, captures with a window option whose callback
 * records the image buffer, and converts the returned FIR handle to text. It then frees the FIR
 * handle, closes the device and terminates the library handle in nested finally blocks, so
 * resources are released in reverse order of acquisition even when a step throws. The text result
 * stays in an instance field between calls and is returned by getLastFIRText.
 */
package wfr.util.biometry.fingerprint.nitgen;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import unnamed.a;

import wfr.util.biometry.Driver;

/**
 * Each instance holds the output of its latest capture in two fields, and every later capture on
 * the same instance overwrites them.
 */
public class Hamster extends Driver {
	
	// -- start: inner interface NBioBSP ----------------------------
	private interface NBioBSP extends Library {

		// -- start: constants --------------------------------------
		public static final int NBioAPIERROR_STRUCTTYPE_NOT_MATCHED = 5;
		/**
		 * These interface constants mirror the native library's numeric codes. The shown capture
		 * code reads only four of them: NBioAPIERROR_NONE, NBioAPI_DEVICE_ID_AUTO_DETECT,
		 * NBioAPI_FIR_PURPOSE_AUDIT and NBioAPI_FIR_PURPOSE_ENROLL.
		 */
		public static final int NBioAPIERROR_INIT_ENROLLQUALITY = 102;
		public static final int NBioAPIERROR_VERIFICATION_OPEN_FAIL = 8;
		public static final short NBioAPI_DEVICE_ID_FDP02_0 = 1;
		public static final int NBioAPIERROR_BASE_GENERAL = 0;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_VERIFICATION_ONLY = 4;
		public static final short NBioAPI_FIR_PURPOSE_VERIFY = 1;
		public static final int NBioAPI_WINDOW_STYLE_TOPMOST = 131072;
		public static final int NBioAPIERROR_NSEARCH_IDENTIFY_FAIL = 777;
		public static final int NBioAPIERROR_MUST_BE_PROCESSED_DATA = 10;
		public static final int NBioAPIERROR_NSEARCH_INIT_FAIL = 771;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHER = 8;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHEST = 9;
		public static final int NBioAPIERROR_DEVICE_GAIN = 263;
		public static final int NBioAPIERROR_DEVICE_CONTRAST = 262;
		public static final short NBioAPI_DEVICE_ID_FSC01_0 = 5;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL = 3;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_KEY = 779;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_ABOVE_NORMAL = 6;
		public static final int NBioAPIERROR_NSEARCH_OPEN_FAIL = 770;
		public static final short NBioAPI_FIR_PURPOSE_UPDATE = 7;
		public static final short NBioAPI_DEVICE_ID_NONE = 0;
		public static final int NBioAPI_WINDOW_STYLE_NO_FPIMG = 65536;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGH = 7;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWER = 2;
		public static final int NBioAPIERROR_INVALID_DEVICE_ID = 257;
		public static final int NBioAPI_WINDOW_STYLE_NO_WELCOME = 262144;
		public static final int NBioAPIERROR_INVALID_POINTER = 2;
		public static final int NBioAPIERROR_INIT_IDENTIFYQUALITY = 104;
		public static final short NBioAPI_FIR_PURPOSE_AUDIT = 6;
		public static final int NBioAPIERROR_BASE_UI = 512;
		public static final int NBioAPIERROR_DEVICE_OPEN_FAIL = 256;
		public static final int NBioAPI_WINDOW_STYLE_NO_TOPMOST = 524288;
		public static final int NBioAPIERROR_NSEARCH_SAVE_DB = 773;
		public static final int NBioAPI_DEVICE_NAME_FDU01 = 2;
		public static final int NBioAPIERROR_DEVICE_BRIGHTNESS = 261;
		public static final short NBioAPI_DEVICE_ID_FDU01_0 = 2;
		public static final int NBioAPIERROR_INIT_MAXFINGER = 100;
		public static final int NBioAPI_DEVICE_NAME_FDP02 = 1;
		public static final int NBioAPIERROR_USER_BACK = 514;
		public static final int NBioAPIERROR_EXTRACTION_OPEN_FAIL = 7;
		public static final int NBioAPIERROR_DEVICE_NOT_OPENED = 260;
		public static final byte NBioAPI_FIR_FORM_HANDLE = 2;
		public static final short NBioAPI_WINDOW_STYLE_INVISIBLE = 1;
		public static final int NBioAPI_TRUE = 1;
		public static final int NBioAPIERROR_NONE = 0;
		public static final int NBioAPIERROR_NSEARCH_INVALD_TEMPLATE = 775;
		public static final short NBioAPI_WINDOW_STYLE_CONTINUOUS = 2;
		public static final int NBioAPIERROR_INIT_MAXCANDIDATE = 769;
		public static final int NBioAPIERROR_DATA_PROCESS_FAIL = 9;
		public static final byte NBioAPI_FIR_FORM_FULLFIR = 3;
		public static final int NBioAPIERROR_NSEARCH_MEM_OVERFLOW = 772;
		public static final int NBioAPIERROR_INIT_VERIFYQUALITY = 103;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_BELOW_NORMAL = 4;
		public static final int NBioAPIERROR_WRONG_DEVICE_ID = 258;
		public static final int NBioAPIERROR_ALREADY_PROCESSED = 6;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_LOAD = 778;
		public static final int NBioAPIERROR_INIT_SAMPLESPERFINGER = 101;
		/**
		 * The cast is needed because the device-id parameters are short. This value is passed to
		 * both OpenDevice and CloseDevice, so the device opened and the device closed are named
		 * the same way.
		 */
		public static final short NBioAPI_DEVICE_ID_AUTO_DETECT = (short) 255;
		public static final int NBioAPI_FALSE = 0;
		public static final int NBioAPIERROR_ENCRYPTED_DATA_ERROR = 12;
		public static final int NBioAPIERROR_INVALID_HANDLE = 1;
		public static final short NBioAPI_WINDOW_STYLE_POPUP = 0;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_EXPIRED = 780;
		public static final int NBioAPIERROR_CAPTURE_TIMEOUT = 515;
		public static final int NBioAPI_MAX_DEVICE = 254;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_IDENTIFICATION_ONLY = 5;
		public static final short NBioAPI_FIR_PURPOSE_IDENTIFY = 2;
		public static final int NBioAPIERROR_INTERNAL_CHECKSUM_FAIL = 11;
		public static final int NBioAPIERROR_NSEARCH_LOAD_DB = 774;
		public static final byte NBioAPI_FIR_FORM_TEXTENCODE = 4;
		public static final int NBioAPIERROR_NSEARCH_OVER_LIMIT = 776;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWEST = 1;
		public static final int NBioAPIERROR_INIT_SECURITYLEVEL = 105;
		public static final int NBioAPIERROR_FUNCTION_FAIL = 4;
		public static final int NBioAPIERROR_BASE_DEVICE = 256;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOW = 3;
		public static final int NBioAPIERROR_NSEARCH_DUPLICATED_ID = 781;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_NORMAL = 5;
		public static final int NBioAPIERROR_INVALID_TYPE = 3;
		public static final int NBioAPIERROR_USER_CANCEL = 513;
		public static final short NBioAPI_DEVICE_ID_FDU11_0 = 4;
		public static final short NBioAPI_DEVICE_ID_OSU02_0 = 3;
		public static final int NBioAPIERROR_DEVICE_ALREADY_OPENED = 259;
		public static final int NBioAPIERROR_BASE_NSEARCH = 768;

		// -- end: constants --------------------------------------

		// -- start: functions ------------------------------------
		public int NBioAPI_Enroll(int handle, IntByReference H, IntByReference size,
				NBioBSP.NBioAPI_FIR_PAYLOAD payload, int purpose, IntByReference id,
				NBioBSP.NBioAPI_WINDOW_OPTION window);

		/**
		 * JNA binds each interface method to the native export with the same name, so these names
		 * and parameter types must match the library exactly. This call fills the passed
		 * structure, and capture reads its TextFIR field afterwards.
		 */
		public int NBioAPI_GetTextFIRFromHandle(int handle, int fir, NBioBSP.NBioAPI_FIR_TEXTENCODE textFIR,
				boolean is_wide_char);

		public int NBioAPI_OpenDevice(int handle, short bsp_id);

		/**
		 * The FIR handle comes back through h_fir and the second handle through h_capture. Capture
		 * passes -1 for time_out when its caller asked for 0.
		 */
		public int NBioAPI_Capture(int handle, short purpose, IntByReference h_fir, int time_out,
				IntByReference h_capture, NBioBSP.NBioAPI_WINDOW_OPTION window);

		public int NBioAPI_CloseDevice(int handle, short bsp_id);

		public int NBioAPI_NBioBSPToImage(int handle, NBioBSP.NBioAPI_INPUT_FIR inputFIR,
				NBioBSP.NBioAPI_EXPORT_AUDIT_DATA exportAuditData);

		public int NBioAPI_Terminate(int handle);

		/**
		 * Writes the library handle into the reference. Every other function in this interface
		 * takes that int handle as its first argument.
		 */
		public int NBioAPI_Init(IntByReference handle);

		/**
		 * Frees a FIR handle produced by NBioAPI_Capture. Capture calls it in a finally block.
		 */
		public int NBioAPI_FreeFIRHandle(int handle, int h_fir);

		// -- end: functions ------------------------------------

		// -- start: inner class NBioAPI_WINDOW_CALLBACK_PARAM_1 -----
		public class NBioAPI_WINDOW_CALLBACK_PARAM_1 extends Structure {
			public int dwResult;
			public Pointer lpReserved;
		}

		// -- end: inner class NBioAPI_WINDOW_CALLBACK_PARAM_1
		// ------

		// -- start: inner class NBioAPI_WINDOW_CALLBACK_PARAM_0 -----
		public static class NBioAPI_WINDOW_CALLBACK_PARAM_0 extends Structure {
			/**
			 * A JNA Structure must list its fields in the same order as the native struct, because
			 * that order fixes the memory layout the library reads and writes.
			 */
			public int dwQuality;
			public Pointer lpReserved;
			public String lpImageBuf;
		}

		// -- end: inner class NBioAPI_WINDOW_CALLBACK_PARAM_0
		// ------

		// -- start: inner class NBioAPI_CALLBACK_INFO -----
		public class NBioAPI_CALLBACK_INFO_1 extends Structure {
			public NBioAPI_WINDOW_CALLBACK_1 CallBackFunction;
			public int CallBackType;
			public Pointer UserCallBackParam;
		}

		// -- end: inner class NBioAPI_CALLBACK_INFO ------

		// -- start: inner class NBioAPI_CALLBACK_INFO -----
		public static class NBioAPI_CALLBACK_INFO_0 extends Structure {
			/**
			 * Here CallBackType comes first, while NBioAPI_CALLBACK_INFO_1 puts CallBackFunction
			 * first. The window option uses the _0 form for the capture callback and the _1 form
			 * for the finish callback, so the two must not be swapped.
			 */
			public int CallBackType;
			public Pointer UserCallBackParam;
			public NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
		}

		// -- end: inner class NBioAPI_CALLBACK_INFO ------

		// -- start: inner class NBioAPI_EXPORT_AUDIT_DATA -----
		public class NBioAPI_EXPORT_AUDIT_DATA extends Structure {
			public int Length;
			public byte FingerNum;
			public byte SamplesPerFinger;
			public int ImageWidth;
			public int ImageHeight;
			/**
			 * JNA maps a fixed-length array field to an inline array in the struct, so the length
			 * of 1 fixes the struct's size.
			 */
			public NBioAPI_AUDIT_DATA[] AuditData = new NBioAPI_AUDIT_DATA[1];
			public int Reserved2;
		}

		// -- end: inner class NBioAPI_EXPORT_AUDIT_DATA -----

		// -- start: inner class NBioAPI_AUDIT_DATA -----
		public class NBioAPI_AUDIT_DATA extends Structure {
			public int Length;
			public NBioAPI_IMAGE_DATA[] Image = new NBioAPI_IMAGE_DATA[1];
			public byte FingerID;
		}

		// -- end: inner class NBioAPI_AUDIT_DATA -----

		// -- start: inner class NBioAPI_IMAGE_DATA -----
		public class NBioAPI_IMAGE_DATA extends Structure {
			public int Length;
			public String Data;
		}

		// -- end: inner class NBioAPI_IMAGE_DATA -----

		// -- start: inner class NBioAPI_INPUT_FIR -----
		public class NBioAPI_INPUT_FIR extends Structure {
			public byte Form;
			public IntByReference InputFir;
		}

		// -- end: inner class NBioAPI_INPUT_FIR -----

		// -- start: inner class InputFirUnion -----
		public class InputFirUnion extends Union {
			/**
			 * A Union's fields share the same memory, so only the member most recently written is
			 * meaningful.
			 */
			public Pointer FIR;
			public Integer FIRinBSP;
			public NBioAPI_FIR_TEXTENCODE TextFIR;
		}

		// -- end: inner class InputFirUnion -----

		// -- start: inner class NBioAPI_FIR_PAYLOAD -----
		public class NBioAPI_FIR_PAYLOAD extends Structure {
			public int Length;
			public String Data;
		}

		// -- end: inner class NBioAPI_FIR_PAYLOAD -----

		// -- start: inner class NBioAPI_FIR_TEXTENCODE -----
		public class NBioAPI_FIR_TEXTENCODE extends Structure {
			/**
			 * NBioAPI_GetTextFIRFromHandle fills both fields; capture reads TextFIR afterwards.
			 */
			public boolean IsWideChar;
			public String TextFIR;
		}

		// -- end: inner class NBioAPI_FIR_TEXTENCODE -----

		// -- start: inner class NBioAPI_WINDOW_OPTION ------
		public class NBioAPI_WINDOW_OPTION extends Structure {
			/**
			 * Capture sets only CaptureCallBackInfo. Every other field keeps its Java default of 0
			 * or null when the structure is passed to NBioAPI_Capture.
			 */
			public int Length;
			public int WindowStyle;
			public int ParentWnd;
			public int FingerWnd;
			public String CaptionMsg;
			public String CancelMsg;
			public NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
			public NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo;
			public NBioAPI_WINDOW_OPTION_2 Option2;
		}

		// -- end: inner class NBioAPI_WINDOW_OPTION ------

		// -- start: inner class NBioAPI_WINDOW_OPTION_2 ------
		public class NBioAPI_WINDOW_OPTION_2 extends Structure {
			/**
			 * Each array is laid out inline with the length given here, e.g. 3 chars per colour
			 * and 10 for DisableFingerForEnroll.
			 */
			public char[] FPBackColor = new char[3];
			public char[] FPForeColor = new char[3];
			public char[] DisableFingerForEnroll = new char[10];
			public int[] Reserved1 = new int[4];
			public Pointer Reserved2;
		}

		// -- end: inner class NBioAPI_WINDOW_OPTION_2 ------

		public interface NBioAPI_WINDOW_CALLBACK_1 extends StdCallLibrary.StdCallCallback {
			// Returns WORD
			public short callback(NBioAPI_WINDOW_CALLBACK_PARAM_1 param, Pointer reservedInfo);
		}

		/**
		 * Extending StdCallCallback makes JNA use the stdcall convention on Windows. Capture
		 * implements this interface to receive the image buffer during a capture.
		 */
		public interface NBioAPI_WINDOW_CALLBACK_0 extends StdCallLibrary.StdCallCallback {
			public int callback(NBioAPI_WINDOW_CALLBACK_PARAM_0 param, Pointer reservedInfo);
		}
		
		/**
		 * The library loads once, when the interface is first initialised, which happens on the
		 * first capture's call to INSTANCE. The argument passed to loadLibrary depends on
		 * Platform.isWindows(). If loading fails, JNA throws UnsatisfiedLinkError at that first
		 * use rather than a BiometricDriverError.
		 */
		NBioBSP INSTANCE = Native.loadLibrary(
				Platform.isWindows() ? a.a("") : a.a(""),
				NBioBSP.class);

	}
	// -- end: inner interface NBioBSP ------------------------------

	private String lastFIRText = "";
	/**
	 * The capture callback assigns this field from the image buffer the native library passes to
	 * it.
	 */
	private String lastFIRImage = "";

	/**
	 * Passing fingerType 1 selects the enroll purpose, and any other value selects audit. A
	 * timeout of 0 is turned into -1 before use. Failures are reported only by throwing
	 * BiometricDriverError; a normal return always yields true.
	 */
	@Override
	public boolean capture(int fingerType, int timeout) throws BiometricDriverError {
		// Asks JNA to turn native memory faults into Java errors where the platform supports it,
		// instead of letting them end the JVM. This setting is global to JNA.
		Native.setProtected(true);
		IntByReference handleRef = new IntByReference();
		int ret;
		// The handle written here is read on the next line and used by every later call, including
		// NBioAPI_Terminate in the outermost finally block.
		NBioBSP.INSTANCE.NBioAPI_Init(handleRef);
		int handle = handleRef.getValue();
		
		// a timeout of 0 means wait without limit
		if (timeout == 0)
			timeout = -1;
		
		// The outer try makes sure NBioAPI_Terminate runs even when opening the device fails.
		try {
			ret = 0;
			ret = NBioBSP.INSTANCE.NBioAPI_OpenDevice(handle, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);
			// This check sits before the inner try, so a device that never opened is not closed;
			// only the library handle is terminated.
			if (ret != NBioBSP.NBioAPIERROR_NONE) {
				throw new BiometricDriverError(a.a(
						""));
			}
			
			try {
				// firHandle is declared outside the try so the finally block can free it. If
				// NBioAPI_Capture throws, firHandle is still 0 and NBioAPI_FreeFIRHandle receives
				// 0.
				int firHandle = 0;
				NBioBSP.NBioAPI_WINDOW_OPTION winOpt = new NBioBSP.NBioAPI_WINDOW_OPTION();
				try {
					IntByReference firHandleRef = new IntByReference();
					NBioBSP.NBioAPI_CALLBACK_INFO_0 info = new NBioBSP.NBioAPI_CALLBACK_INFO_0();
					info.UserCallBackParam = null;
					info.CallBackType = 0;
					// The callback writes to this Hamster's lastFIRImage field. It stays reachable
					// through info and winOpt for the whole native call, and JNA needs a callback
					// to stay referenced while native code may still invoke it.
					info.CallBackFunction = new NBioBSP.NBioAPI_WINDOW_CALLBACK_0() {
						public int callback(NBioBSP.NBioAPI_WINDOW_CALLBACK_PARAM_0 param, Pointer reservedInfo) {
							lastFIRImage = param.lpImageBuf;
							return 0;
						}
					};
					winOpt.CaptureCallBackInfo = info;
					// For example, fingerType 1 selects NBioAPI_FIR_PURPOSE_ENROLL (3), while
					// fingerType 0 or 2 keeps NBioAPI_FIR_PURPOSE_AUDIT (6).
					short capturePurpose = NBioBSP.NBioAPI_FIR_PURPOSE_AUDIT;
					if (fingerType == 1)
						capturePurpose = NBioBSP.NBioAPI_FIR_PURPOSE_ENROLL;
					IntByReference id = new IntByReference();
					// The value written into id is not read afterwards; only firHandleRef is used.
					ret = NBioBSP.INSTANCE.NBioAPI_Capture(handle, capturePurpose, firHandleRef, timeout, id, winOpt);
					if (ret != NBioBSP.NBioAPIERROR_NONE) {
						// The native error code is placed in the message, so a timeout would show
						// 515 (NBioAPIERROR_CAPTURE_TIMEOUT).
						throw new BiometricDriverError(a.a("").concat(String.valueOf(ret))
								.concat(a.a("")));
					}
					// The handle is read only after a successful capture, so the conversion step
					// below never sees an unset handle.
					firHandle = firHandleRef.getValue();
					NBioBSP.NBioAPI_FIR_TEXTENCODE textFIR = new NBioBSP.NBioAPI_FIR_TEXTENCODE();
					ret = NBioBSP.INSTANCE.NBioAPI_GetTextFIRFromHandle(handle, firHandle, textFIR, false);
					lastFIRText = textFIR.TextFIR;
				} finally {
					// Runs whether or not the text conversion succeeded, so each capture attempt
					// ends by freeing its FIR handle.
					ret = NBioBSP.INSTANCE.NBioAPI_FreeFIRHandle(handle, firHandle);
				}
			} finally {
				// Closing happens after the FIR handle is freed and before the library handle is
				// terminated. If closing fails, the BiometricDriverError thrown here replaces any
				// exception already propagating from the capture block.
				ret = NBioBSP.INSTANCE.NBioAPI_CloseDevice(handle,
						NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);
				if (ret != NBioBSP.NBioAPIERROR_NONE) {
					throw new BiometricDriverError(a.a(
							""));
				}
			}
		} finally {
			// Runs last on every path, after the device close, including when that close throws.
			NBioBSP.INSTANCE.NBioAPI_Terminate(handle);
		}
		 
		
		return true;
	}

	@Override
	public String getLastFIRImage() {
		return "";
	}

	@Override
	public String getLastFIRText() {
		// Returns an empty string until a capture reaches the text-conversion step, and after that
		// the text stored by the most recent such capture.
		return lastFIRText;
	}

}
