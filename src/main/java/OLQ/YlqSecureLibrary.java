package OLQ;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * ECDH key exchange of the applet handshake.
 *
 * What the host side has to do to end up with the same key:
 * - curve NIST P-256 (secp256r1), a fresh key pair per exchange;
 * - public keys travel as 64 raw bytes: X then Y, each 32 bytes, big-endian, left-padded with
 *   zeros, no 0x04 prefix (a 65-byte key starting with 0x04 is accepted as well);
 * - the shared secret is the X coordinate of the shared point as 32 big-endian bytes (plain
 *   ECDH, no cofactor step, no KDF);
 * - the 16-byte AES key is the first 16 bytes of SHA-256(shared secret).
 */
public class YlqSecureLibrary implements YlqSecureLibraryInterface {

	private static final int COORDINATE_SIZE = 32;

	private KeyPair m_KeyPair = null;
	private ECParameterSpec m_Params = null;
	private PublicKey m_OtherPartyKey = null;
	private byte[] m_SharedSecret = null;

	public YlqSecureLibrary() {
	}

	@Override
	public void KeyExchangeInit(KeyExchangeAlgoTypes algo) throws GeneralSecurityException {
		if (algo != KeyExchangeAlgoTypes.KEYEXCHANGE_ECDH_ANDROID_NATIVE_256) {
			throw new IllegalArgumentException("Unsupported key exchange algorithm: " + algo);
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		m_KeyPair = generator.generateKeyPair();
		m_Params = ((ECPublicKey) m_KeyPair.getPublic()).getParams();
		m_OtherPartyKey = null;
		m_SharedSecret = null;
	}

	@Override
	public byte[] KeyExchangeGetPublicKey(KeyExchangePublicKeyTypes format) {
		if (format != KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY) {
			throw new IllegalArgumentException("Unsupported public key format: " + format);
		}
		if (m_KeyPair == null) {
			throw new IllegalStateException("KeyExchangeInit was not called.");
		}
		ECPoint point = ((ECPublicKey) m_KeyPair.getPublic()).getW();
		byte[] rawKey = new byte[2 * COORDINATE_SIZE];
		WriteCoordinate(point.getAffineX(), rawKey, 0);
		WriteCoordinate(point.getAffineY(), rawKey, COORDINATE_SIZE);
		return rawKey;
	}

	@Override
	public void KeyExchangeSetOtherPartyPublicKey(byte[] key, KeyExchangePublicKeyTypes format) throws GeneralSecurityException {
		if (format != KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY) {
			throw new IllegalArgumentException("Unsupported public key format: " + format);
		}
		if (m_KeyPair == null) {
			throw new IllegalStateException("KeyExchangeInit was not called.");
		}
		if (key == null) {
			throw new InvalidKeyException("Public key of the other party is missing.");
		}
		int offset = 0;
		if (key.length == 2 * COORDINATE_SIZE + 1 && key[0] == 0x04) {
			// Tolerate the uncompressed-point prefix
			offset = 1;
		} else if (key.length != 2 * COORDINATE_SIZE) {
			throw new InvalidKeyException("Public key of the other party has " + key.length + " bytes, expected " + (2 * COORDINATE_SIZE) + ".");
		}
		BigInteger x = new BigInteger(1, Arrays.copyOfRange(key, offset, offset + COORDINATE_SIZE));
		BigInteger y = new BigInteger(1, Arrays.copyOfRange(key, offset + COORDINATE_SIZE, offset + 2 * COORDINATE_SIZE));
		if (!IsOnCurve(x, y)) {
			throw new InvalidKeyException("Public key of the other party is not a point of P-256.");
		}
		KeyFactory factory = KeyFactory.getInstance("EC");
		m_OtherPartyKey = factory.generatePublic(new ECPublicKeySpec(new ECPoint(x, y), m_Params));
		m_SharedSecret = null;
	}

	@Override
	public void KeyExchangeAgreement() throws GeneralSecurityException {
		if (m_KeyPair == null || m_OtherPartyKey == null) {
			throw new IllegalStateException("Key exchange is not ready for the agreement.");
		}
		KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
		agreement.init(m_KeyPair.getPrivate());
		agreement.doPhase(m_OtherPartyKey, true);
		byte[] secret = agreement.generateSecret();
		// Keep the secret at the full coordinate size in case a provider drops leading zeros
		m_SharedSecret = new byte[COORDINATE_SIZE];
		WriteCoordinate(new BigInteger(1, secret), m_SharedSecret, 0);
	}

	/**
	 * The AES key is the first 16 bytes of SHA-256 over the 32-byte shared secret. The host
	 * must derive its key the same way.
	 */
	@Override
	public byte[] KeyExchangeGetSymmetricKey(KeyExchangeSymetricKeyTypes format) throws GeneralSecurityException {
		if (format != KeyExchangeSymetricKeyTypes.SYMMETRIC_KEY_FORMAT_128) {
			throw new IllegalArgumentException("Unsupported symmetric key format: " + format);
		}
		if (m_SharedSecret == null) {
			throw new IllegalStateException("KeyExchangeAgreement was not called.");
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(m_SharedSecret);
		return Arrays.copyOf(digest, 16);
	}

	// Writes an unsigned value as COORDINATE_SIZE big-endian bytes
	private static void WriteCoordinate(BigInteger value, byte[] dest, int offset) {
		byte[] bytes = value.toByteArray();
		int length = bytes.length;
		int start = 0;
		// toByteArray adds a zero sign byte when the top bit is set
		while (length > COORDINATE_SIZE && bytes[start] == 0) {
			start++;
			length--;
		}
		if (length > COORDINATE_SIZE) {
			throw new IllegalArgumentException("Value does not fit in " + COORDINATE_SIZE + " bytes.");
		}
		Arrays.fill(dest, offset, offset + COORDINATE_SIZE - length, (byte) 0);
		System.arraycopy(bytes, start, dest, offset + COORDINATE_SIZE - length, length);
	}

	// Checks y^2 = x^3 + ax + b (mod p) with both coordinates in [0, p)
	private boolean IsOnCurve(BigInteger x, BigInteger y) {
		EllipticCurve curve = m_Params.getCurve();
		BigInteger p = ((ECFieldFp) curve.getField()).getP();
		if (x.compareTo(p) >= 0 || y.compareTo(p) >= 0) {
			return false;
		}
		BigInteger left = y.multiply(y).mod(p);
		BigInteger right = x.multiply(x).multiply(x).add(curve.getA().multiply(x)).add(curve.getB()).mod(p);
		return left.equals(right);
	}
}
