package OLQ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import OLQ.YlqSecureLibraryInterface.KeyExchangeAlgoTypes;
import OLQ.YlqSecureLibraryInterface.KeyExchangePublicKeyTypes;
import OLQ.YlqSecureLibraryInterface.KeyExchangeSymetricKeyTypes;
import RenleZa.CEZAESDecrypt;
import RenleZa.CEZAESEncrypt;

/**
 * The rules the host session rests on: the AES stream between CEZAESEncrypt and
 * CEZAESDecrypt, the ECDH key exchange of the handshake, the framing of its applet messages, and
 * the parsing of LAN discovery replies.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

	/** Writes of several sizes, one record and several (over 256000 bytes), come out the same. */
	@Test
	public void aesStreamRoundTrip() throws Exception {
		byte[] key = new byte[16];
		Random random = new Random(4);
		random.nextBytes(key);
		PipedOutputStream wire = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream(wire, 1 << 20);
		CEZAESEncrypt encrypt = new CEZAESEncrypt(wire, key, 16);
		CEZAESDecrypt decrypt = new CEZAESDecrypt(in, key, 16);
		try {
			for (int size : new int[] {1, 12, 13, 16, 1000, 300_000}) {
				byte[] sent = new byte[size];
				random.nextBytes(sent);
				encrypt.Write(sent, 0, size);
				encrypt.Flush();
				byte[] got = new byte[size];
				for (int n = 0; n < size; ) {
					int r = decrypt.read(got, n, size - n);
					assertTrue("stream ended after " + n + " of " + size, r > 0);
					n += r;
				}
				assertArrayEquals("payload of " + size + " bytes", sent, got);
			}
		} finally {
			encrypt.close();
			decrypt.close();
		}
	}

	private static YlqSecureLibrary side() throws Exception {
		YlqSecureLibrary s = new YlqSecureLibrary();
		s.KeyExchangeInit(KeyExchangeAlgoTypes.KEYEXCHANGE_ECDH_ANDROID_NATIVE_256);
		return s;
	}

	private static byte[] agree(YlqSecureLibrary s, byte[] otherKey) throws Exception {
		s.KeyExchangeSetOtherPartyPublicKey(otherKey, KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY);
		s.KeyExchangeAgreement();
		return s.KeyExchangeGetSymmetricKey(KeyExchangeSymetricKeyTypes.SYMMETRIC_KEY_FORMAT_128);
	}

	/** Both sides derive the same 16-byte key; a point off the curve or a short key is refused. */
	@Test
	public void keyExchangeAgreesOnTheKeyAndRefusesBadPoints() throws Exception {
		YlqSecureLibrary guest = side(), host = side();
		byte[] guestKey = guest.KeyExchangeGetPublicKey(KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY);
		byte[] hostKey = host.KeyExchangeGetPublicKey(KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY);
		assertEquals(64, guestKey.length);
		byte[] k1 = agree(guest, hostKey), k2 = agree(host, guestKey);
		assertEquals(16, k1.length);
		assertArrayEquals(k1, k2);

		byte[] offCurve = hostKey.clone();
		offCurve[63] ^= 1;
		byte[] tooShort = Arrays.copyOf(hostKey, 63);
		for (byte[] bad : new byte[][] {offCurve, tooShort}) {
			try {
				side().KeyExchangeSetOtherPartyPublicKey(bad, KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY);
				fail("accepted a bad public key of " + bad.length + " bytes");
			} catch (InvalidKeyException expected) {
				// refused
			}
		}
	}

	/** A datagram: the 12-byte head, then ints and NUL-terminated UTF-16BE strings. */
	private static byte[] datagram(int id1, int id2, int flag, Object... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(id1);
		out.writeInt(id2);
		out.writeInt(flag);
		for (Object f : fields) {
			if (f instanceof Integer) {
				out.writeInt((Integer) f);
			} else {
				out.writeChars((String) f);
				out.writeShort(0);
			}
		}
		return bytes.toByteArray();
	}

	/** What the app's discovery dispatcher makes of a datagram from the given sender. */
	private static List<ProfileRecord> parse(byte[] datagram) {
		List<ProfileRecord> found = new ArrayList<>();
		ArrayList<Object> ref = new ArrayList<>();
		ref.add("192.0.2.7");
		ref.add((OlqMachineCallbackInterface) found::add);
		CDiscoveryProtocolBase.CreateAndProcessPacketBasedOnType(datagram, 0, ref);
		return found;
	}

	@Test
	public void discoveryRepliesAreParsedAndMalformedOnesRefused() throws Exception {
		// RA reply (flag 3): "ip:port", machine name, machine id; the address is the sender's.
		List<ProfileRecord> ra = parse(datagram(0, 0, 3, "192.0.2.99:5901", "STANDIN-PC", "STANDIN-0001"));
		assertEquals(1, ra.size());
		assertEquals("192.0.2.7", ra.get(0).m_HostName);
		assertEquals(5901, ra.get(0).m_HostPort);
		assertEquals("STANDIN-PC", ra.get(0).m_MachineName);
		assertEquals("STANDIN-0001", ra.get(0).m_MachineId);
		assertEquals(ProfileRecord.MODE_HOST_LAN, ra.get(0).m_Mode);
		assertEquals(2, ra.get(0).m_HostGroup);

		// Share-code reply (flag 106): tag, "ip:port", machine name; no machine id.
		List<ProfileRecord> share = parse(datagram(2018, 2, 106, 0, "192.0.2.99:5902", "STANDIN-PC"));
		assertEquals(1, share.size());
		assertEquals("192.0.2.7", share.get(0).m_HostName);
		assertEquals(5902, share.get(0).m_HostPort);
		assertEquals("STANDIN-PC", share.get(0).m_MachineName);
		assertNull(share.get(0).m_MachineId);

		// Refused: a string cut off before its NUL, an address without ":port" or with two,
		// a share-code reply without the machine name, a request, a datagram shorter than the head.
		byte[] whole = datagram(0, 0, 3, "192.0.2.99:5901", "STANDIN-PC", "STANDIN-0001");
		assertEquals(0, parse(Arrays.copyOf(whole, whole.length - 2)).size());
		assertEquals(0, parse(datagram(0, 0, 3, "192.0.2.99", "STANDIN-PC", "STANDIN-0001")).size());
		assertEquals(0, parse(datagram(0, 0, 3, "fe80::1:5901", "STANDIN-PC", "STANDIN-0001")).size());
		assertEquals(0, parse(datagram(2018, 2, 106, 0, "192.0.2.99:5902")).size());
		assertEquals(0, parse(datagram(0, 0, 1, "ann@example.com")).size());
		assertEquals(0, parse(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).size());
	}

	/**
	 * Two plain applet messages arriving in one read are each handled once, with their own bodies;
	 * a type and a body length of 200 are read as such; an encrypted body that does not decrypt
	 * ends the parse unhandled. The eight-byte fields keep all their bytes both ways.
	 */
	@Test
	public void appletParserHandlesTwoMessagesInOneRead() {
		List<String> handled = new ArrayList<>();
		CParser parser = new CParser() {
			@Override
			CParser.Status CommandHandler() {
				handled.add(m_MsgTyp + ":" + new String(m_chPtrToMsgReceived, 0, m_BodyLen));
				return CParser.Status.STATUS_OK;
			}
		};
		byte[] two = {(byte) 0xBA, 0x0B, 0, 69, 0, 0, 0, 2, 0, 0, 0, 0, 'h', 'i',
				(byte) 0xBA, 0x0B, 0, 74, 0, 0, 0, 3, 0, 0, 0, 0, 'y', 'o', 'u'};
		parser.parseData(Arrays.copyOf(two, 8192), two.length);
		assertEquals(Arrays.asList("69:hi", "74:you"), handled);

		byte[] big = Arrays.copyOf(new byte[] {(byte) 0xBA, 0x0B, 0, (byte) 200, 0, 0, 0, (byte) 200, 0, 0, 0, 0}, 12 + 200);
		Arrays.fill(big, 12, big.length, (byte) 'a');
		parser.parseData(Arrays.copyOf(big, 8192), big.length);
		assertEquals("200:" + new String(big, 12, 200), handled.get(2));

		parser.m_SecMgr = parser.new SecurityManager();
		parser.m_SecMgr.InitializeEncryptDecryptKey(new byte[16], 16);
		byte[] sealed = {(byte) 0xBA, 0x0B, 0, 76, 0, 0, 0, 5, 0, 1, 0, 0, 1, 2, 3, 4, 5};
		assertEquals(CParser.Status.ERROR_IN_PROCESS, parser.parseData(Arrays.copyOf(sealed, 8192), sealed.length).getStatus());
		assertEquals(3, handled.size());

		byte[] field = {(byte) 0xF0, 0x0E, 0x0D, 0x0C, 0x0B, 0x0A, 0x09, 0x08};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parser.WriteBigInt(out, new BigInteger(1, field));
		assertArrayEquals(field, out.toByteArray());
		field[0] = 0x01;
		assertEquals(new BigInteger(1, field), parser.ReadBigInt(new ByteArrayInputStream(field)));
	}
}
