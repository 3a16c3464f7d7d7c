package OLQ;

import java.security.GeneralSecurityException;

/**
 * Key exchange used by the applet handshake (message 97 from the host, 98 back).
 */
public interface YlqSecureLibraryInterface {

	enum KeyExchangeAlgoTypes {
		// ECDH on the NIST P-256 curve (secp256r1) through the platform crypto provider
		KEYEXCHANGE_ECDH_ANDROID_NATIVE_256
	}

	enum KeyExchangePublicKeyTypes {
		// Uncompressed point without the 0x04 prefix: X then Y, 32 bytes each, big-endian
		PUBLICKEY_FORMAT_RAW_EC_XY
	}

	enum KeyExchangeSymetricKeyTypes {
		// 16-byte AES-128 key
		SYMMETRIC_KEY_FORMAT_128
	}

	void KeyExchangeInit(KeyExchangeAlgoTypes algo) throws GeneralSecurityException;

	byte[] KeyExchangeGetPublicKey(KeyExchangePublicKeyTypes format);

	void KeyExchangeSetOtherPartyPublicKey(byte[] key, KeyExchangePublicKeyTypes format) throws GeneralSecurityException;

	void KeyExchangeAgreement() throws GeneralSecurityException;

	byte[] KeyExchangeGetSymmetricKey(KeyExchangeSymetricKeyTypes format) throws GeneralSecurityException;
}
