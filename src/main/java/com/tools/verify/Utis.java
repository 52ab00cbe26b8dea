/*
 * Helpers for the serial check and the prime table. getSN maps the first 20 characters of a serial
 * into a 5x4 grid: digits become 0 to 9, letters become 10 to 35 in either case, and other ASCII
 * becomes -1. getUIDCheck reads grid cells chosen by the namder table, weights them by p, and
 * compares the sum modulo 17 with a check cell.
 */
package com.tools.verify;

class Utis {

    private static int[] p = {13,17,19,23,29,17};

	private static boolean toIandJ(int isPrime, int prime){
		
		return (isPrime%prime == 0);
	}

	private static int getNamder(int row, int line, int[][] key){

		return key[row][line];
	}

	private static int getAnamder(int row, int result){
		
		return p[row]*result;
	}

	static void getSN(String SN, int[][] code){

		for(int i=0; i<5; i++ ){

			for(int j=0; j<4; j++){

				char c = SN.charAt(i*4 + j); // ascii, 0-127

				// Characters at 128 or above leave their cell at its existing value, 0 for a fresh
				// array.
				if (c < 128) {

					int result = -1;

					if (48 <= c && c <= 57) { // 0~9

						result = c - 48;

					} else if (97 <= c && c <= 122) { // a~z

						result = c - 97 + 10;

					} else if (65 <= c && c <= 90) {// A~Z

						result = c - 65 + 10;
					}

					code[i][j] = result;
				}
			}
		}
	}
	static boolean getUIDCheck(int[] namder, int[][] key){

		int result=0;

		for(int i=0;i<7;i++){

			namder[i] = Utis.getNamder(namder[i],namder[i+1], key);

		}

		namder[7] = Utis.getNamder(namder[7],0, key);
		namder[8] = Utis.getNamder(namder[8],2, key);
		namder[9] = Utis.getNamder(namder[9],0, key);
		namder[10] = Utis.getNamder(namder[10],3, key);

		result =0;

		for (int i=0,k=0; i<5; i++)
		{
			result += Utis.getAnamder(i, namder[k++]) + namder[k++];
		}

		return ((result%17 == namder[10]) ? true:false);
	}
	
	// fills RANDOM with the primes below 138 and returns the index of the last one
	static int getRandom(int[] RANDOM){
	
		int i=0,j=0,c,count=0;
		for (i=2;i<138;i++)
		{
			c=0;
			for(j=2;j<i;j++)
			{
				if((Utis.toIandJ(i, j))){
				
					c=1;
					break;
				}
			}
			if(c==0){
				RANDOM[count++] = i;
			}
		}
		
		return count-1;
	}
}
