/*
 * Answers JGit's SSH credential prompts without user interaction, using one fixed passphrase. It
 * reports support for every item, then fills each requested item in get: yes/no questions are
 * answered no, text and character items receive the passphrase, and informational messages are
 * skipped.
 */
package com.zallador.is.wpm.security.git.ssh;

import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

/**
 * Our implemention of the CredentialsProvider for ssh connections.
 */
public class CustomSshCredentialsProvider extends CredentialsProvider {

	private final String passphrase;

	public CustomSshCredentialsProvider(final String passphrase) {
		this.passphrase = passphrase;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean supports(final CredentialItem... items) {
		return true;
	}

	@Override
	public boolean get(final URIish uri, final CredentialItem... items)
			throws UnsupportedCredentialItem {
		// Any unknown item type, or a passphrase request when no passphrase was given, makes get
		// return false at once, leaving later items unfilled.
		for (final CredentialItem item : items) {
			if (item instanceof CredentialItem.InformationalMessage)
				continue;
			if (item instanceof CredentialItem.YesNoType) {
				((CredentialItem.YesNoType) item).setValue(false);
			} else if (item instanceof CredentialItem.CharArrayType) {
				if (passphrase == null)
					return false;
				((CredentialItem.CharArrayType) item).setValue(passphrase
						.toCharArray());
			} else if (item instanceof CredentialItem.StringType) {
				if (passphrase == null)
					return false;
				((CredentialItem.StringType) item).setValue(passphrase);
			} else {
				return false;
			}
		}
		return true;
	}
}
