/*
 * Keeps the challenge pair in KEY, drawn from a prime table by getRandom, and getExchange raises
 * data to KEY[1] modulo KEY[0].
 */
package com.tools.verify;

import java.util.Random;

class SNcodeVerify {
	
	private static final int[] KEY = new int[2];
	private static final int[] RANDOM = new int[50];
	
	
	static int getExchange(int data){
		
		// Example: KEY {7, 3}, data 2 gives 8 % 7 = 1.
		return (int)(Math.pow(data, KEY[1]) % KEY[0]);
	}	
	
	static int getKey(){
		
		return KEY[0];
	}
	
	static boolean isCheckUID(String SN){
		
		if(SN!=null && SN.length()>=20){
			int[] namder = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4};
			int[][] key = new int[5][4];
			Utis.getSN(SN, key);
			
			return Utis.getUIDCheck(namder, key);
		}
		return false;	
	}
	
	static void getRandom(){
	
		KEY[0] = RANDOM[new Random().nextInt(Utis.getRandom(RANDOM))];
		KEY[1] = RANDOM[new Random().nextInt(3)];
	}

}
