package RenleZa;

import java.math.BigInteger;
import java.security.SecureRandom;

// Diffie-Hellman style key exchange: creates the generator/modulus pair, the interim keys
// and the final 16 byte encryption keys.
public class EZDHAlgo {
	private static final BigInteger MAX_RANDOM_INTEGER = BigInteger.valueOf(2147483647);
	private static final BigInteger MAX_PRIME_NUMBER = BigInteger.valueOf(2147483647);
	private static final BigInteger MODULUS = BigInteger.valueOf(1);
	private static final BigInteger GENERATOR = BigInteger.valueOf(2);
	private static final BigInteger PRIVATE_A = BigInteger.valueOf(3);
	private static final BigInteger PRIVATE_B = BigInteger.valueOf(4);
	private static final BigInteger INTERIM_A = BigInteger.valueOf(5);
	private static final BigInteger INTERIM_B = BigInteger.valueOf(6);
	private static final BigInteger KEY = BigInteger.valueOf(7);
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private static BigInteger generator = BigInteger.valueOf(0);
	private static BigInteger modulus = BigInteger.valueOf(0);
	private static BigInteger privateA = BigInteger.valueOf(0);
	private static BigInteger privateB = BigInteger.valueOf(0);
	private static BigInteger senderInterKey = BigInteger.valueOf(0);
	private static BigInteger recipientInterKey = BigInteger.valueOf(0);
	private static BigInteger sharedKey = BigInteger.valueOf(0);
	
	private void LFSR(BigInteger in) {
		// shift the register
		if(in.testBit(1)==true) {
			BigInteger x = in;
			x=x.pow(-2147483563);
			x=x.shiftLeft(1);
			x = x.or(BigInteger.valueOf(0x80000000));
		}
		else {
			BigInteger y=in;
			y=y.shiftLeft(1);
			}
	}
	
	private void ROT(BigInteger m1, BigInteger m2) {//circ rotate register left
		m1.shiftLeft(m2.intValue()).shiftRight(BigInteger.valueOf(32).subtract(m2).intValue());
	}
	
	private void EZDHAlgo() {
		generator = BigInteger.valueOf(0);
		modulus = BigInteger.valueOf(0);
		privateA = BigInteger.valueOf(0);
		privateB = BigInteger.valueOf(0);
		senderInterKey = BigInteger.valueOf(0);
		recipientInterKey = BigInteger.valueOf(0);
		sharedKey = BigInteger.valueOf(0);
	}
	
	private void CleanMem() {
		generator = BigInteger.valueOf(0);
		modulus = BigInteger.valueOf(0);
		privateA = BigInteger.valueOf(0);
		privateB = BigInteger.valueOf(0);
		senderInterKey = BigInteger.valueOf(0);
		recipientInterKey = BigInteger.valueOf(0);
		sharedKey = BigInteger.valueOf(0);
	}
	
	private BigInteger GetRTSC() {
		BigInteger temp = BigInteger.valueOf(0);
		BigInteger mask = BigInteger.valueOf(System.currentTimeMillis() & ~0xf0f00);
		
		if(System.currentTimeMillis() % 2 == 0) {
			temp = BigInteger.valueOf((System.currentTimeMillis() & (~0xf0f00)) + 3 + 0x8001F00);
		}
			
		else {
			temp = BigInteger.valueOf((System.currentTimeMillis() & (~0xf0f00)) + 2 + 0x8001F00);
		}
		
		temp = temp.and(mask); //apply mask
		
		return temp;
	}
	
	private BigInteger GenerateRandomNumber() {
		BigInteger temp = BigInteger.valueOf(9);
		BigInteger randNumber = BigInteger.valueOf(0x71);

		while(true) {
			LFSR(randNumber);

			temp = BigInteger.valueOf(RANDOM.nextInt());
			
			ROT(temp, BigInteger.valueOf(7));
			
			BigInteger candidate = GetRTSC().add(temp);
			
			// keeps drawing while the low 32 bits are positive
			if(candidate.intValue() <= 0) {
				return candidate;
			}
		}
	}
	
	// checks the candidate number b, using t - 1 as the certainty
	private boolean MillerRabin(BigInteger b, BigInteger t) {
		BigInteger a = BigInteger.valueOf(0);
		
		if(t.subtract(BigInteger.valueOf(1)).intValue() > 0) {
			a = GenerateRandomNumber();
			return b.isProbablePrime(t.subtract(BigInteger.valueOf(1)).intValue());
		}
		
		return true;
	}
	
	private BigInteger GeneratePrime() {
		BigInteger test = BigInteger.valueOf(0);
		test = GenerateRandomNumber().mod(MAX_PRIME_NUMBER).add(BigInteger.valueOf(37));
		
		if(test.and(BigInteger.valueOf(1)).equals(BigInteger.valueOf(0))) { //test if the candidate number is even
			test = test.add(BigInteger.valueOf(1)); //increment the candidate number by one
		}
		
		if(MillerRabin(test, BigInteger.valueOf(5))) { //test if the candidate number is prime
			return test;
		}
		
		while(true) { //keep regenerating keys until a prime is found
			test = test.add(GenerateRandomNumber());
			
			if(MillerRabin(test, BigInteger.valueOf(5))) {
				return test;
			}
		}	
	}
	
	//creates the modulus and generator for the p, g, Y_A, and K keys
	public BigInteger[] CreateKeys() { //creates and returns prime number keys for p and g
		BigInteger[] keyList = new BigInteger[2];
		BigInteger test = BigInteger.valueOf(0);
		
		if(modulus.equals(BigInteger.valueOf(0)) || generator.equals(BigInteger.valueOf(0))) { //if p and g are the initial seeds, recreate them
			if(modulus.equals(BigInteger.valueOf(0)) || generator.equals(BigInteger.valueOf(0))) {
				generator = GeneratePrime();
				modulus = GeneratePrime();
				
				test = generator.gcd(modulus);
				
				if(test.equals(generator)) { //swap generator and modulus
					test = generator;
					generator = modulus;
					modulus = test;
				}
				
				while(generator.equals(modulus)) { //repeats if p and g are the same after switching
					modulus = GeneratePrime();
				}
			}
		}
			
		keyList[0] = generator;
		keyList[1] = modulus;
		
		return keyList;
	}
	
	public BigInteger CreateSenderInterKey() { //create the sender's A interim key	
		privateA = GenerateRandomNumber().mod(MAX_RANDOM_INTEGER);
		
		senderInterKey = generator.modPow(privateA, modulus); //public sender interim key on the clear channel bound to p and g
		
		return senderInterKey;
	}
	
	public BigInteger CreateRecipientInterKey(BigInteger g, BigInteger p) { //create the recipient B interim key
		privateB = GenerateRandomNumber().mod(MAX_RANDOM_INTEGER);
		
		generator = g;
		modulus = p;
		
		recipientInterKey = g.modPow(privateB, p); //Y_B interim key on the clear channel
		
		return recipientInterKey;
	}
	
	//create the A sender's conclusive key K
	public int CreateSenderEncryptionKey(byte[] K, BigInteger YB) {		
		int result = 0;
		byte[] zeros = new byte[16]; //used for clearing
		byte[] intermediate;
		
		recipientInterKey = YB;
		sharedKey = YB.modPow(privateA, modulus);
		
		System.arraycopy(zeros, 0, K, 0, zeros.length); //clear the first 16 bytes of the key
			
		intermediate = sharedKey.toByteArray();
		
		int a = 0;
		
		//reverses the intermediate sender key byte array
		for(a=0; a < intermediate.length/2; a++) {
			byte b = intermediate[a];
			intermediate[a] = intermediate[intermediate.length-a-1];
			intermediate[intermediate.length-a-1] = b;
		}
		
		System.arraycopy(intermediate, 0, K, 0, intermediate.length);
		System.arraycopy(intermediate, 0, K, 8, intermediate.length);
		
		return result;
	}
	
	//creates the B conclusive recipients key K
	public int CreateRecipientEncryptionKey(byte[] K, BigInteger YA) {
		int result =0;
		byte[] zeros = new byte[16]; //used for clearing
		byte[] intermediate;
		
		senderInterKey = YA;
		sharedKey = YA.modPow(privateB, modulus);
		
		System.arraycopy(zeros, 0, K, 0, zeros.length); //clear the first 16 bytes of the key
		
		intermediate = sharedKey.toByteArray();
		
		int b = 0;
		
		//reverses the intermediate recipients key byte array
		for(b = 0; b < intermediate.length/2; b++) {
			byte c = intermediate[b];
			intermediate[b] = intermediate[intermediate.length-b-1];
			intermediate[intermediate.length-b-1] = c;
		}
		
		System.arraycopy(intermediate, 0, K, 0, intermediate.length);
		System.arraycopy(intermediate, 0, K, 8, intermediate.length);
		
		return result;
	}
}
