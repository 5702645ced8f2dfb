package co.com.dordavel.aflsnew.onsite_981.util;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Appends an HMAC-SHA1 signature to a URL, computed over its path and query and encoded in
 * web-safe Base64.
 */
public class UrlSigner {
    /**
     * Static, so every instance shares the key most recently decoded.
     */
    private static byte[] key;
    private String urlResponse;

    public UrlSigner(String keyString, String inputUrl) {
        try {
            URL url = new URL(inputUrl);
            String resource = url.getPath();
            String parameters = url.getQuery();
            UrlSigner signer = new UrlSigner(keyString);
            String request = signer.signRequest(resource, parameters);

            // Port, user info and fragment are not copied into the result. If any caught exception
            // occurs, urlResponse stays null.
            urlResponse = url.getProtocol() + "://" + url.getHost() + request;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    private UrlSigner(String keyString) {
        // Convert the key from 'web safe' base 64 to binary
        keyString = keyString.replace('-', '+');
        keyString = keyString.replace('_', '/');
        key = Base64.decode(keyString);
    }

    private String signRequest(String path, String query) throws NoSuchAlgorithmException,
            InvalidKeyException, URISyntaxException {

        // Retrieve the proper URL components to sign
        String resource = query == null ? path : path + '?' + query;

        // Get an HMAC-SHA1 signing key from the raw key bytes
        SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");

        // Get an HMAC-SHA1 Mac instance and initialize it with the HMAC-SHA1 key
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(sha1Key);

        // compute the binary signature for the request
        byte[] sigBytes = mac.doFinal(resource.getBytes());

        // base 64 encode the binary signature
        String signature = Base64.encode(sigBytes);

        // convert the signature to 'web safe' base 64
        signature = signature.replace('+', '-');
        // '+' and '/' become '-' and '_', so the signature can sit in a query string without
        // escaping.
        signature = signature.replace('/', '_');

        return resource + (query == null ? "?" : "&") + "signature=" + signature;

    }

    public String getUrlResponse() {
        return urlResponse;
    }
}
