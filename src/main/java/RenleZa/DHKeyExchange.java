/*
 * Implements one side of a framed binary protocol over socket streams, in which every message is a
 * 12-byte header (magic, type, body length, encryption flag, reserved) followed by a body. The
 * peer's first message fills GENERATOR, MODULUS, SENDERINTRIM and DhEnable, and the caller
 * supplies the value sent back through one of the SEND_MSG_DH_RECEIVER methods. Two
 * AES/CBC/NoPadding ciphers start out keyed from Constants.ENCRYPTION_KEY and are then re-keyed
 * with an exchange key by the session-key readers, which decrypt a new 16-byte key into that
 * shared array. One COMMON_HEADER instance holds the last header read or written. The version and
 * share-code error readers use its body length and so need RECV_MSG_PROCESS_BASED_ON_TYPE to have
 * read the header first.
 */
package RenleZa;

import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DHKeyExchange {
	/**
	 * GENERATOR, MODULUS and SENDERINTRIM each come from an 8-byte big-endian field, so their
	 * values always fit in a long. RECIVERINTRIM is only reset here.
	 */
	public BigInteger GENERATOR ;
	public BigInteger MODULUS ;
	public BigInteger SENDERINTRIM ;
	public BigInteger RECIVERINTRIM;
	/**
	 * Read as a 4-byte int that follows the three 8-byte numbers, so that message body is 28
	 * bytes.
	 */
	public int DhEnable ;
	/**
	 * Taken from bytes 16-19 of the decrypted body in RECV_MSG_ID_SESSION_KEY_APPLET2. Only the
	 * value 1 is logged as on.
	 */
	public int EncryptionON ;
	 /**
	  * Shared by every encrypted send. With NoPadding each input must be a whole number of 16-byte
	  * blocks, which is why the senders pad to 112, 208 and 16 bytes.
	  */
	 public Cipher m_cipherEncrypt;
	KeyGenerator m_kgen;
	SecretKeySpec m_skeyspec;	 
	Cipher m_cipherDecrypt;	
	IvParameterSpec m_iv;
	/**
	 * Reused for every header read and written, so its fields always describe the most recent
	 * message in either direction.
	 */
	private  COMMON_HEADER CommonHeader = new  COMMON_HEADER();
	
 
	public DHKeyExchange()
	{
		// Any failure is only printed, and fields after the failing step stay null, so later
		// cipher calls throw inside their callers' catch blocks.
		try
		{
		 // the IV is the first 16 bytes of the key
		 byte[] IV= new byte[16];			
		 System.arraycopy(Constants.ENCRYPTION_KEY, 0, IV, 0,16);
		 m_kgen = KeyGenerator.getInstance("AES");																
		 m_kgen.init(128); 			 		 
		 // The whole key array becomes the AES key. Its length must be 16, 24 or 32 bytes, or the
		 // init calls below throw.
		 m_skeyspec = new SecretKeySpec(Constants.ENCRYPTION_KEY,"AES");
		 m_cipherDecrypt = Cipher.getInstance("AES/CBC/NoPadding");
		 m_cipherEncrypt = Cipher.getInstance("AES/CBC/NoPadding");
		 m_iv = new IvParameterSpec(IV);
		 m_cipherDecrypt.init(Cipher.DECRYPT_MODE, m_skeyspec, m_iv);
		 // After each doFinal a Cipher returns to the state it had at init, so every encrypted
		 // message starts again from this IV.
		 m_cipherEncrypt.init(Cipher.ENCRYPT_MODE, m_skeyspec,m_iv);
		
		}
		catch(Throwable exception)
		{
		   	 System.out.println("Exception10: "+ exception.toString());
		}
		
	}

	// Creates an instance without setting up the ciphers
	public DHKeyExchange(int unused)
	{
	}

	/**
	 * Re-keys both ciphers from the current Constants.ENCRYPTION_KEY, for example after a
	 * session-key reader has overwritten its first 16 bytes. Returns 1 on success and 0 on any
	 * exception, including when the int constructor left the ciphers null.
	 */
	public int InitializeEncryptDecryptKey()
	{
		int retValue = 1;
		try
		{
			 byte[] IV= new byte[16];			
			 System.arraycopy(Constants.ENCRYPTION_KEY, 0, IV, 0,16);
			 
			 if(m_skeyspec != null)
			 {
				 m_skeyspec = null;
			 }
			 
			 m_skeyspec = new SecretKeySpec(Constants.ENCRYPTION_KEY,"AES");
			 
			 if(m_iv != null)
			 {
				 m_iv = null;
			 }
			 
			 m_iv = new IvParameterSpec(IV);
			 
			 m_cipherEncrypt.init(Cipher.ENCRYPT_MODE, m_skeyspec,m_iv);
			 m_cipherDecrypt.init(Cipher.DECRYPT_MODE, m_skeyspec, m_iv);
			
			
		}
		catch(Exception e)
		{
			 Log.d("", "InitializeEncryptDecryptKey()- Exception:"+e.toString());
			 retValue = 0;
		}
		return retValue;
	}
	/**
	 * An ordinary method despite its name. It zeroes the exchange fields and leaves EncryptionON
	 * and the ciphers untouched.
	 */
	public void DH_KEY_EXCHANGE_MSG_STRUCT() {
		GENERATOR = BigInteger.valueOf(0);
		MODULUS = BigInteger.valueOf(0);
		SENDERINTRIM = BigInteger.valueOf(0);
		RECIVERINTRIM = BigInteger.valueOf(0);
		DhEnable =  0;
	}


	/**
	 * Reads the header and then the 28-byte body in a fixed order. Returns 1, or 0 if an exception
	 * reaches this catch. ReadObject, ReadBigInt and ReadInt catch their own exceptions, so
	 * failures inside them give zero values here instead.
	 */
	public int RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT(InputStream socIn) {
		int retValue = 1;
		Log.d("", "RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT()-Start");
		try {
			CommonHeader.ReadObject(socIn);
			GENERATOR = ReadBigInt(socIn);
			MODULUS = ReadBigInt(socIn);
			SENDERINTRIM = ReadBigInt(socIn);
			Log.d("",
					"RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT()- Generator:"
							+ GENERATOR + ", Modulus:" + MODULUS
							+ ", SenderIntrim:" + SENDERINTRIM);
			DhEnable = ReadInt(socIn);
			Log.d("",
					"RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT-DhEnable-Value: "
							+ DhEnable);
			Log.d("", "RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT-End");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("",
					"RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT-Exception:"
							+ e.toString());
			retValue = 0;
		}
		Log.d("", "RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT()-End, Retrun:"
				+ retValue);
		return retValue;
	}

	public void SEND_MSG_DH_RECEIVER_INTRIM_KEY_STRUCT(OutputStream socOut,
			BigInteger intRIM) {
		try {
			// Unencrypted header with message type 62 and body length 8, matching the one 8-byte
			// field written next. No status is returned.
			CommonHeader.WriteObject(socOut, (short) 62,
					8, (short) 0);
			WriteBigInt(socOut, intRIM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int SEND_MSG_DH_RECEIVER_INTRIM_KEY2_STRUCT(OutputStream socOut,
			BigInteger RecvIntrim) {
		Log.d("", "SEND_MSG_DH_RECEIVER_INTRIM_KEY2_STRUCT()- Start");
		int retValue = 0;
		try {
			// Same framing as the type-62 sender but with type 68. The writers catch their own
			// errors, so retValue becomes 1 once these calls return.
			CommonHeader.WriteObject(socOut,
					(short) 68, 8, (short) 0);
			Log.d("", "SEND_MSG_DH_RECEIVER_INTRIM_KEY2_STRUCT()- RecvIntrim:"
					+ RecvIntrim);
			WriteBigInt(socOut, RecvIntrim);
			retValue = 1;
		} catch (Exception e) {
			Log.d("", "SEND_MSG_DH_RECEIVER_INTRIM_KEY2_STRUCT()-Exception:"
					+ e.toString());
			e.printStackTrace();
		}
		Log.d("", "SEND_MSG_DH_RECEIVER_INTRIM_KEY2_STRUCT()- End, Retrun:"
				+ retValue);
		return retValue;
	}

	/**
	 * Sends the HAP string as a zero-padded fixed-size field, encoded with the platform default
	 * charset. Returns 1 when sent and 0 for a null or empty string or an exception.
	 */
	public int SEND_MSG_ID_HAP_AUTH(OutputStream socOut, String HAP,
			short IsEncrypt) {
		Log.d("", "SEND_MSG_ID_HAP_AUTH()-Start");
		int retValue = 0;
		try {
			if (HAP != null && HAP.length() > 0) {
				String hap = HAP;

				// A string longer than 100 bytes is cut to its first 20 characters. For example,
				// 120 ASCII characters become a 20-byte field, while 90 are sent whole.
				if (hap.getBytes().length > 100) {
					hap = hap.substring(0,
							Math.min(hap.length(), 20));
				}

				byte[] tByteHAP = hap.getBytes();

				if (IsEncrypt == 1) {
					CommonHeader.WriteObject(socOut,
							(short) 70, 112,
							IsEncrypt);
					// 112 is 7 AES blocks, the smallest multiple of 16 that holds the 100-byte
					// field, and bytes 100-111 stay zero.
					byte[] Blk = new byte[112];
					System.arraycopy(tByteHAP, 0, Blk, 0, tByteHAP.length);
					Log.d("", "SEND_MSG_ID_HAP_AUTH()-BytesToSend ="
							+ 112);
					byte[] encryted = m_cipherEncrypt.doFinal(Blk, 0,
							112);
					socOut.write(encryted, 0, 112);
				} else {
					CommonHeader.WriteObject(socOut,
							(short) 70, 100,
							IsEncrypt);
					// The plain body is the unpadded 100-byte field. The log below reports the
					// string's byte count rather than 100.
					byte[] Blk = new byte[100];
					System.arraycopy(tByteHAP, 0, Blk, 0, tByteHAP.length);
					Log.d("", "SEND_MSG_ID_HAP_AUTH()-BytesToSend ="
							+ tByteHAP.length);
					socOut.write(Blk, 0, 100);
				}
				Log.d("", "SEND_MSG_ID_HAP_AUTH()-Sent");
				retValue = 1;
			} else {
				Log.d("", "SEND_MSG_ID_HAP_AUTH()-HAP-NULL");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("", "SEND_MSG_ID_HAP_AUTH()-Exception:" + e.toString());
		}
		Log.d("", "SEND_MSG_ID_HAP_AUTH()-End, Return:" + retValue);
		return retValue;
	}

	/**
	 * Packs the share code, PIN and connectivity flag into one body. It is 204 bytes plain (100 +
	 * 100 + 4) or 208 bytes encrypted. Returns 1 when sent and 0 for a null or empty share code or
	 * an exception.
	 */
	public int SEND_MSG_ID_SHARECODE_AUTH(OutputStream socOut, String ShareCode,
			String Pin, int DeviceConnectivityEnabled, short IsEncrypt) {
		Log.d("", "SEND_MSG_ID_SHARECODE_AUTH()-Start");

		int retValue = 0;
		try {
			if (ShareCode != null && ShareCode.length() > 0) {
				String mShareCode = ShareCode;
				// Same truncation rule as the HAP sender: over 100 bytes keeps the first 20
				// characters.
				if (mShareCode.getBytes().length > 100) {
					mShareCode = mShareCode.substring(0,
							Math.min(mShareCode.length(), 20));
				}

				// A null PIN is sent as an all-zero field.
				if (Pin == null)
					Pin = "";

				String mPin = Pin;
				if (mPin.getBytes().length > 100) {
					mPin = mPin.substring(0,
							Math.min(mPin.length(), 20));
				}

				byte[] tByteShareCode = mShareCode.getBytes();

				byte[] tBytePin = mPin.getBytes();

				// layout: share code at 0, pin at 100, connectivity flag at 200
				if (IsEncrypt == 1) {
					CommonHeader.WriteObject(socOut,
							(short) 75,
							208, IsEncrypt);

					// 208 is 13 AES blocks, the smallest multiple of 16 that covers 204 bytes, and
					// bytes 204-207 stay zero.
					byte[] Blk = new byte[208];
					System.arraycopy(tByteShareCode, 0, Blk, 0,
							tByteShareCode.length);
					System.arraycopy(tBytePin, 0, Blk, 100,
							tBytePin.length);
					// Writes the flag big-endian into bytes 200-203, for example 1 becomes 00 00
					// 00 01.
					WriteIntToByteArray(Blk,
							200, DeviceConnectivityEnabled);

					Log.d("",
							"SEND_MSG_ID_SHARECODE_AUTH() Encrypted BytesToSend ="
									+ 208);
					byte[] encrytedBytes = m_cipherEncrypt.doFinal(Blk, 0,
							208);
					socOut.write(encrytedBytes, 0, 208);
				} else {
					CommonHeader.WriteObject(socOut,
							(short) 75,
							204, IsEncrypt);

					byte[] Blk = new byte[204];
					System.arraycopy(tByteShareCode, 0, Blk, 0,
							tByteShareCode.length);
					System.arraycopy(tBytePin, 0, Blk, 100,
							tBytePin.length);
					WriteIntToByteArray(Blk,
							200, DeviceConnectivityEnabled);

					socOut.write(Blk, 0, 204);
				}
				Log.d("", "SEND_MSG_ID_SHARECODE_AUTH()-Sent");
				retValue = 1;
			} else {

				Log.d("", "SEND_MSG_ID_SHARECODE_AUTH()-Share Code = NULL");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("",
					"SEND_MSG_ID_SHARECODE_AUTH()-Exception:" + e.toString());
		}
		Log.d("", "SEND_MSG_ID_SHARECODE_AUTH()-End, Return:" + retValue);
		return retValue;
	}

	/**
	 * Reads a header, whose contents are not checked, then re-keys only the decrypt cipher. The
	 * key is exchangeKey and the IV is its first LENGTH bytes. Then it decrypts exactly 16 bytes
	 * into the first 16 bytes of Constants.ENCRYPTION_KEY. AES/CBC needs a 16-byte IV, so any
	 * other LENGTH makes init throw, and the shared key is left unchanged.
	 */
	public void RECV_MSG_ID_SESSION_KEY_APPLET(InputStream socIn,
			byte[] exchangeKey, int LENGTH) {
		try {

			Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET- Read Header");
			CommonHeader.ReadObject(socIn);
			Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET- Read Header After");

			byte[] rcvBytes = new byte[16];
			byte[] ivBytes = new byte[LENGTH];

			System.arraycopy(exchangeKey, 0, ivBytes, 0, LENGTH);

			if(m_skeyspec != null)
			{
				m_skeyspec = null;
			}
			Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET- Before Sec");
			m_skeyspec = new SecretKeySpec(exchangeKey,"AES");

			if(m_iv != null)
			{
				m_iv = null;
			}


			Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET- Before Enc");
			m_iv = new IvParameterSpec(ivBytes);    

			m_cipherDecrypt.init(Cipher.DECRYPT_MODE, m_skeyspec, m_iv);   
			Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET- After Enc");
			Log.d("",
					"##Dhkeyexchange RECV_MSG_ID_SESSION_KEY_APPLET- read 16 bytes");
			// DataInputStream adds no buffering, so readFully consumes exactly these 16 bytes from
			// socIn or throws EOFException.
			new DataInputStream(socIn).readFully(rcvBytes, 0, 16);
			rcvBytes = m_cipherDecrypt.doFinal(rcvBytes, 0, 16);
			// Overwrites the shared key array in place. InitializeEncryptDecryptKey and any
			// instance built later then read the new key.
			System.arraycopy(rcvBytes, 0, Constants.ENCRYPTION_KEY, 0, 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like RECV_MSG_ID_SESSION_KEY_APPLET, but it re-keys both ciphers and reads a body of the
	 * header's length. Decrypted bytes 0-15 become the new shared key and bytes 16-19 set
	 * EncryptionON. The body must be a multiple of 16 and at least 20 bytes, for example 32: two
	 * blocks, with bytes 20-31 ignored. Returns 1, or 0 on exception.
	 */
	public int RECV_MSG_ID_SESSION_KEY_APPLET2(InputStream socIn,
			byte[] exchangeKey, int LENGTH) {
		Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET2()-Start");
		int retValue = 1;
		try {
			CommonHeader.ReadObject(socIn);

			byte[] rcvBytes = new byte[16];
			byte[] EncBytes = new byte[CommonHeader.body_lth];

			byte[] ivBytes = new byte[LENGTH];

			System.arraycopy(exchangeKey, 0, ivBytes, 0, LENGTH);

			if(m_skeyspec != null)
			{
				m_skeyspec = null;
			}

			m_skeyspec = new SecretKeySpec(exchangeKey,"AES");

			if(m_iv != null)
			{
				m_iv = null;
			}

			m_iv = new IvParameterSpec(ivBytes);		    	 
			m_cipherDecrypt.init(Cipher.DECRYPT_MODE, m_skeyspec,m_iv);
			// Both ciphers stay on the exchange key and IV until InitializeEncryptDecryptKey moves
			// them to the newly received key.
			m_cipherEncrypt.init(Cipher.ENCRYPT_MODE, m_skeyspec,m_iv);
			Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET2- read: " + CommonHeader.body_lth + " bytes");
			new DataInputStream(socIn).readFully(EncBytes, 0,CommonHeader.body_lth);   

			byte[] rcvBytes1 = m_cipherDecrypt.doFinal(EncBytes, 0, CommonHeader.body_lth);
			System.arraycopy(rcvBytes1, 0, rcvBytes, 0, 16);

			System.arraycopy(rcvBytes, 0, Constants.ENCRYPTION_KEY, 0, 16);

			EncryptionON = ReadIntFromByteArray(rcvBytes1,16);
			if(EncryptionON==1)
				Log.d("","Encryption ON Value="+EncryptionON);
			else
				Log.d("","Encryption OFF Value="+EncryptionON);
		} catch (Exception e) {
			Log.d("",
					"RECV_MSG_ID_SESSION_KEY_APPLET2-Exception:"
							+ e.toString());
			retValue = 0;
		}
		Log.d("", "RECV_MSG_ID_SESSION_KEY_APPLET2-End: Return=" + retValue);
		return retValue;
	}

	/**
	 * Reads only the body, so the header must already be in CommonHeader. Returns the host status
	 * int at offset 16, or -2 when reading or decrypting throws. The byte-array readers catch
	 * their own errors, so a body shorter than 20 bytes yields zeros rather than -2.
	 */
	public int RECV_MSG_ID_VERSION_INFO(InputStream socIn,
			short bIsAES_Encrypted) {
		Log.d("", "RECV_MSG_ID_VERSION()-Start");
		int retValue;
		try {

			byte[] byteBuf = new byte[CommonHeader.body_lth];
			byte[] byteV = null;

			Log.d("", "RECV_MSG_ID_VERSION- read: " + CommonHeader.body_lth
					+ " bytes");
			new DataInputStream(socIn).readFully(byteBuf, 0, CommonHeader.body_lth);
			// The flag is passed in by the caller. When it is 1, the body must be a multiple of 16
			// bytes for the NoPadding decrypt cipher.
			if (bIsAES_Encrypted == 0x01) {
				byteV = m_cipherDecrypt.doFinal(byteBuf, 0,CommonHeader.body_lth);
			} else {
				byteV = new byte[CommonHeader.body_lth];
				System.arraycopy(byteBuf, 0, byteV, 0, CommonHeader.body_lth);
			}

			// The body holds eight big-endian shorts at offsets 0-14. The ones at 4-10 are read
			// but not kept.
			short shProtocolMajorVersion = ReadShortFromByteArray(byteV, 0);
			short shProtocolMinorVersion = ReadShortFromByteArray(byteV, 2);
			ReadShortFromByteArray(byteV, 4);
			ReadShortFromByteArray(byteV, 6);
			ReadShortFromByteArray(byteV, 8);
			ReadShortFromByteArray(byteV, 10);
			short shVersion4MajorVersion = ReadShortFromByteArray(byteV, 12);
			short shVersion4MinorVersion = ReadShortFromByteArray(byteV, 14);
			retValue = ReadIntFromByteArray(byteV, 16);

			Log.d("",
					"Receive Version Info: ProtocolMajorVersion:"
							+ shProtocolMajorVersion
							+ ", ProtocolMinorVersion:"
							+ shProtocolMinorVersion
							+ ", Version4MajorVersion:"
							+ shVersion4MajorVersion
							+ ", Version4MinorVersion:"
							+ shVersion4MinorVersion + ", HostStatus:"
							+ retValue);

		} catch (Exception e) {
			Log.d("", "RECV_MSG_ID_VERSION-Exception:" + e.toString());

			retValue = -2;
		}
		Log.d("", "RECV_MSG_ID_VERSION-End: Return=" + retValue);
		return retValue;
	}

	/**
	 * Consumes one header and leaves it in CommonHeader without checking its type. ReadObject
	 * handles its own errors, so this normally returns 1.
	 */
	public int RECV_MSG_ID_HAP_AUTH_REQUIRED(InputStream socIn) {
		Log.d("", "RECV_MSG_ID_HAP_AUTH_REQUIRED()-Start");
		int retValue = 1;
		try {
			CommonHeader.ReadObject(socIn);
		} catch (Exception e) {
			Log.d("",
					"RECV_MSG_ID_HAP_AUTH_REQUIRED()-Exception:"
							+ e.toString());
			e.printStackTrace();
			retValue = 0;
		}

		Log.d("", "RECV_MSG_ID_HAP_AUTH_REQUIRED()-End, Return:" + retValue);
		return retValue;
	}

	/**
	 * Body-only reader like RECV_MSG_ID_VERSION_INFO. It returns the big-endian error code at
	 * offset 0, or -2 when reading or decrypting throws.
	 */
	public int RECV_MSG_ID_SHARECODE_AUTH_ERR(InputStream socIn,
			short bIsAES_Encrypted) {
		Log.d("", "RECV_MSG_ID_SHARECODE_AUTH_ERR()-Start");
		int retValue;
		try {
			byte[] byteBuf = new byte[CommonHeader.body_lth];
			byte[] byteV = null;

			Log.d("", "RECV_MSG_ID_SHARECODE_AUTH_ERR- read: "
					+ CommonHeader.body_lth + " bytes");
			new DataInputStream(socIn).readFully(byteBuf, 0, CommonHeader.body_lth);

			if (bIsAES_Encrypted == 0x01) {
				byteV = m_cipherDecrypt.doFinal(byteBuf, 0,CommonHeader.body_lth);
			} else {
				byteV = new byte[CommonHeader.body_lth];
				System.arraycopy(byteBuf, 0, byteV, 0, CommonHeader.body_lth);
			}

			retValue = ReadIntFromByteArray(byteV, 0);
			Log.d("", "Share Code Error: " + retValue);
		} catch (Exception e) {
			Log.d("", "RECV_MSG_ID_SHARECODE_AUTH_ERR-Exception:"
					+ e.toString());
			retValue = -2;
		}
		Log.d("", "RECV_MSG_ID_SHARECODE_AUTH_ERR-End: Return=" + retValue);
		return retValue;
	}

	/**
	 * Reads the next header and returns its type so the caller can pick the matching body reader,
	 * which then relies on the body_lth left here. Only types 73, 71 and 69 are logged, and any
	 * other type is still returned. If an exception occurs, the previous msg_type is returned.
	 */
	public int RECV_MSG_PROCESS_BASED_ON_TYPE(InputStream socIn) {
		Log.d("", "RECV_MSG_PROCESS_BASED_ON_TYPE()-Start");
		try {
			CommonHeader.ReadObject(socIn);

			if (CommonHeader.msg_type == 73) {
				Log.d("", "RECV_MSG_PROCESS_BASED_ON_TYPE()- MSG_ID_VERSION");
			} else if (CommonHeader.msg_type == 71) {
				Log.d("DHKeyExchange",
						"RECV_MSG_PROCESS_BASED_ON_TYPE()- MSG_ID_HAP_AUTH_ERR");
			} else if (CommonHeader.msg_type == 69) {
				Log.d("DHKeyExchange",
						"RECV_MSG_PROCESS_BASED_ON_TYPE()- MSG_ID_HAP_AUTH_REQUIRED");
			}
		} catch (Exception e) {
			Log.d("",
					"RECV_MSG_PROCESS_BASED_ON_TYPE()-Exception:"
							+ e.toString());
			e.printStackTrace();
		}
		Log.d("", "RECV_MSG_PROCESS_BASED_ON_TYPE()-End");
		return CommonHeader.msg_type;
	}

	public int SEND_MSG_ID_VERSION_ACK(OutputStream socOut, int Acceptance) {
		Log.d("", "SEND_MSG_ID_VERSION_ACK()-Start");
		int retValue = 0;
		try {
			// Unencrypted header with message type 23 and body length 4 for the single int written
			// next.
			CommonHeader.WriteObject(socOut, (short) 23,
					4, (short) 0);
			Log.d("", "SEND_MSG_ID_VERSION_ACK()-Value:" + Acceptance);
			WriteInt(socOut, Acceptance);

			retValue = 1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DHKeyExchange",
					"SEND_MSG_ID_VERSION_ACK()-Exception" + e.toString());
		}
		Log.d("DHKeyExchanger", "SEND_MSG_ID_VERSION_ACK()-End, Return:"
				+ retValue);

		return retValue;

	}

	/**
	 * Acknowledges the session key. With IsEncrypt 1 it sends one 16-byte all-zero block encrypted
	 * with the current cipher. Otherwise it sends one zero byte. The header length matches the
	 * body either way.
	 */
	public int SEND_MSG_ID_SESSION_KEY_ACK_APPLET(OutputStream socOut,
			int IsEncrypt) {
		Log.d("", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET()-Start");
		int retValue = 1;
		try {

			if (IsEncrypt == 1) {
				Log.d("", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET()-BytesToSend ="
						+ 16);
				byte[] Blk = new byte[16];
				CommonHeader.WriteObject(socOut,
						(short) 64,
						16, (short) IsEncrypt);
				byte[] encrytedBytes = m_cipherEncrypt.doFinal(Blk, 0,
						16);
				socOut.write(encrytedBytes, 0, 16);
			} else {
				byte[] Blk = new byte[1];
				CommonHeader.WriteObject(socOut,
						(short) 64, 1, (short) IsEncrypt);
				socOut.write(Blk, 0, 1);
			}
		} catch (Exception e) {
			Log.d("",
					"SEND_MSG_ID_SESSION_KEY_ACK_APPLET-Exception:"
							+ e.toString());
			e.printStackTrace();
			retValue = 0;
		}
		Log.d("", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET()-End, Return:"
				+ retValue);
		return retValue;
	}

	/**
	 * Writes the value as 4 big-endian bytes, so 0x01020304 goes out as 01 02 03 04.
	 */
	public void WriteInt(OutputStream socOut, int Value) {
		try {
			byte Value1[] = new byte[4];
			Value1[0] = (byte) ((Value >>> 24) & 0xFF);
			Value1[1] = (byte) ((Value >>> 16) & 0xFF);
			Value1[2] = (byte) ((Value >>> 8) & 0xFF);
			Value1[3] = (byte) ((Value >>> 0) & 0xFF);

			socOut.write(Value1, 0, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each read() gives 0-255, and the bytes combine big-endian, so 00 00 00 CC becomes 204. A
	 * value with top byte 0x80 or more comes out negative.
	 */
	public int ReadInt(InputStream socIn) {
		int Value = 0;
		try {
			int ch1 = socIn.read();
			int ch2 = socIn.read();
			int ch3 = socIn.read();
			int ch4 = socIn.read();
			Value = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Value;

	}

	/**
	 * The & 0xFF undoes Java's signed bytes, so 00 00 00 FF reads as 255 rather than -1. An offset
	 * with fewer than 4 bytes left is caught and returns 0.
	 */
	public int ReadIntFromByteArray(byte[] Buf, int Offset) {
		int Value = 0;
		try {
			int ch1 = Buf[Offset + 0] & 0xFF;
			int ch2 = Buf[Offset + 1] & 0xFF;
			int ch3 = Buf[Offset + 2] & 0xFF;
			int ch4 = Buf[Offset + 3] & 0xFF;

			Value = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Value;
	}

	/**
	 * Needs Offset + 4 <= Buf.length. Otherwise System.arraycopy throws before copying, the
	 * exception is caught and Buf is unchanged.
	 */
	public void WriteIntToByteArray(byte[] Buf, int Offset, int Value) {
		try {
			byte Value1[] = new byte[4];
			Value1[0] = (byte) ((Value >>> 24) & 0xFF);
			Value1[1] = (byte) ((Value >>> 16) & 0xFF);
			Value1[2] = (byte) ((Value >>> 8) & 0xFF);
			Value1[3] = (byte) ((Value >>> 0) & 0xFF);

			System.arraycopy(Value1, 0, Buf, Offset, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Big-endian, and the cast to short wraps values over 32767, so 01 02 gives 258 and FF FE
	 * gives -2.
	 */
	public short ReadShortFromByteArray(byte[] Buf, int Offset) {
		short Value = 0;
		try {
			int ch1 = Buf[Offset + 0] & 0xFF;
			int ch2 = Buf[Offset + 1] & 0xFF;

			Value = (short) ((ch1 << 8) + (ch2 << 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Value;
	}

	/**
	 * The short is sign-extended before the shift, but & 0xFF keeps only its low bytes, so -2 goes
	 * out as FF FE.
	 */
	public void WriteShort(OutputStream socOut, short Value) {
		try {
			byte Value1[] = new byte[2];
			Value1[0] = (byte) ((Value >>> 8) & 0xFF);
			Value1[1] = (byte) ((Value >>> 0) & 0xFF);

			socOut.write(Value1, 0, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same wrap as ReadShortFromByteArray: bytes FF FE read back as -2.
	 */
	public short ReadShort(InputStream socIn) {
		short Value = 0;
		try {
			int ch1 = socIn.read();
			int ch2 = socIn.read();
			Value = (short) ((ch1 << 8) + (short) (ch2 << 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Value;

	}

	/**
	 * Writes a fixed 8-byte big-endian field, right-aligned and zero-filled on the left. For
	 * example, 65537 gives toByteArray 01 00 01, which is sent as 00 00 00 00 00 01 00 01. Arrays
	 * longer than 8 bytes keep only their low 8.
	 */
	public void WriteBigInt(OutputStream socOut, BigInteger Val) {
		try {
			byte tByte[] = new byte[8];
			byte tByteNo[] = null;

			// A null Val throws here, the exception is caught and nothing is written.
			tByteNo = Val.toByteArray();
			// a positive value with its top bit set has a leading sign byte, which the field leaves out
			int length = Math.min(tByteNo.length, 8);
			System.arraycopy(tByteNo, tByteNo.length - length, tByte, 8 - length,
					length);
			socOut.write(tByte, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads 8 bytes as one big-endian long, so 00 00 00 00 00 01 00 01 gives 65537. A first byte
	 * of 0x80 or more gives a negative value.
	 */
	public BigInteger ReadBigInt(InputStream socIn) {
		BigInteger bi = BigInteger.valueOf(0);

		try {
			int count = 0;

			int ch[] = new int[8];

			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			ch[count] = socIn.read();
			++count;
			// The first five bytes are widened to long before shifting because an int shift
			// distance is taken mod 32, so (int) << 56 would land in the wrong place. The last
			// three fit in an int.
			long value = (((long) ch[0] << 56) + ((long) ch[1] << 48)
					+ ((long) ch[2] << 40) + ((long) ch[3] << 32)
					+ ((long) ch[4] << 24) + (ch[5] << 16) + (ch[6] << 8) + (ch[7] << 0));
			bi = BigInteger.valueOf(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bi;
	}

	/* Common method to write String data as a fixed 100-byte field */
	public void WriteString(OutputStream socOut, String sString) {
		try {
			// Shorter strings are zero-padded to 100 bytes. A string over 100 bytes makes
			// arraycopy throw, which is caught, so nothing is written.
			byte tByte[] = new byte[100];

			byte btemp[] = sString.getBytes();

			System.arraycopy(btemp, 0, tByte, 0, btemp.length);
			socOut.write(tByte, 0,100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Structure class for COMMON HEADER */
	public class COMMON_HEADER {
		/**
		 * ReadObject stores whatever magic value arrives, and later WriteObject calls send that
		 * stored value.
		 */
		private short magic = -17909;
		private short msg_type;
		/**
		 * The outer class sizes its body buffers from this value, so it must come from the header
		 * of the body being read.
		 */
		private int body_lth;
		private short bIsAES_Encrypted;
		private short reserved;

		/**
		 * Declared void, so this is an ordinary method, not a constructor. The field initializers
		 * supply the defaults.
		 */
		public void COMMON_HEADER() {
			magic = -17909;
			msg_type = 0;
			body_lth = 0;
			bIsAES_Encrypted = 0;
			reserved = 0;
		}

		/**
		 * Reads 12 big-endian bytes in order: magic (2), type (2), body length (4), encryption
		 * flag (2) and reserved (2).
		 */
		public void ReadObject(InputStream socIn) {
			try {
				magic = ReadShort(socIn);
				msg_type = ReadShort(socIn);
				body_lth = ReadInt(socIn);
				bIsAES_Encrypted = ReadShort(socIn);
				reserved = ReadShort(socIn);
				Log.d("", "msg_type:" + msg_type + "" + body_lth
						+ ", bIsAES_Encrypted:" + bIsAES_Encrypted);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Stores the given type, length and flag, then writes the 12-byte header. Magic and
		 * reserved go out as last set, either the defaults or the values from the previous
		 * ReadObject.
		 */
		public void WriteObject(OutputStream socOut, short srtMessage_Id,
				int nMessage_Length, short bRequest_Encrypted) {

			try {
				Log.d("DhKey Exchange", "Write Object Assign");
				msg_type = srtMessage_Id;
				body_lth = nMessage_Length;
				bIsAES_Encrypted = bRequest_Encrypted;

				Log.d("DhKey Exchange", "Write magic");
				WriteShort(socOut, magic);
				Log.d("DhKey Exchange", "Write msg");
				WriteShort(socOut, msg_type);
				Log.d("DhKey Exchange", "Write bodylth");
				WriteInt(socOut, body_lth);
				Log.d("DhKey Exchange", "Write bisencrypt");
				WriteShort(socOut, bIsAES_Encrypted);
				Log.d("DhKey Exchange", "Write reserved");
				WriteShort(socOut, reserved);
				Log.d("DhKey Exchange", "Write End");
			} catch (Exception e) {
				Log.d("DhKey Exchange", "Catch Block");
				e.printStackTrace();
			}
		}
	}

}
