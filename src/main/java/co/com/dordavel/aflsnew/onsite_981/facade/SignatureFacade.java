/*
 * Passes signature storage to the Signatures singleton. Signatures can be saved with a local flag,
 * found by url and order, listed while unsynced, updated and deleted.
 */
package co.com.dordavel.aflsnew.onsite_981.facade;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Signatures;
import co.com.dordavel.aflsnew.onsite_981.entity.Signature;

import java.util.List;

public class SignatureFacade {
	private Signatures signatureBR;

	public SignatureFacade() {
		this.signatureBR = Signatures.getInstance();
	}

	/**
	 * isLocal goes straight to saveSignature together with the signature, and the call's long
	 * result is returned.
	 */
	public long add(Signature sign, boolean isLocal) {
		return signatureBR.saveSignature(sign, isLocal);
	}

	public Signature findSignatureByName(String url, long order) {
		return signatureBR.get(url, order);
	}

	public List<Signature> listUnSync() {
		return signatureBR.listUnSynced();
	}

	public void update(Signature signature) {
		signatureBR.update(signature);
	}

	public void deleteSignature(Signature signature) {
		signatureBR.delete(signature);
	}

}
