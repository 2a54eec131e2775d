/*
 * Static logging overloads: most print their value to standard output, while the Exception
 * overload prints its stack trace to standard error.
 */
package wfr.com;

public class WFRProfile {

	public static void log(String message) { 
		System.out.println(message);
	}
	public static void log( int message) { 
		System.out.println(message);
	}
	public static void log( Exception message) { 
		message.printStackTrace();
	}	
	public static void log( long message) { 
		System.out.println(message);
	}
	public static void log( double message) { 		
		System.out.println(message);
	}
	public static void log( Object message) { 		
		System.out.println(message);
	}	
}
