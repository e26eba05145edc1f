import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

// MD5 digests for the login's challenge answer; the hashing is the JDK's MessageDigest
class MD5
{
	private MessageDigest m_Digest;

	public MD5()
	{
		try
		{
			m_Digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
	// adds the first len bytes of buf
	public void update(byte[] buf, int len)
	{
		m_Digest.update(buf, 0, len);
	}
	// writes the 16-byte digest into out
	public void md5final(byte[] out)
	{
		byte[] digest = m_Digest.digest();
		System.arraycopy(digest, 0, out, 0, digest.length);
	}
	// the bytes as lowercase hex
	public static String dumpBytes(byte[] bytes)
	{
		return HexFormat.of().formatHex(bytes);
	}
}
