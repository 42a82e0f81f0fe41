package cis.common.digsig.support;

/**
 * Certificate picked from a key store's list of certificates
 */
public class CertificateListItem {
}
