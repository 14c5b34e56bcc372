/*
 * Wildcard symbol that decides which names a wildcard accepts. equals sends a QName to matches,
 * compares another AnySymbol field by field, and tests any other Symbol through its QName ID.
 * matches applies the _qnames exclusions before the _qualifier namespace rule, and contribute
 * stamps a matched packet with _processContents.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

class AnySymbol
	extends Symbol
	implements QNameComparable {

	int _qualifier;
	HashSet _uris;
	int _processContents;
	HashSet _qnames;

	protected AnySymbol(Object id, int qualifier, HashSet uris, int processContents, HashSet qnames) {

		super(id, true);
		
		
		_qualifier = qualifier;
		_uris = uris;
		_processContents = processContents;
		_qnames = qnames;
	}

	public boolean isWildCard() {

		return true;
	}

	public boolean equals(Object lhs) {

		if (this == lhs) {
			return true;
		}
		else if (lhs instanceof QName) {
			// The END marker never matches a wildcard, even when every namespace is accepted.
			if (lhs == QName.END) {
				return false;
			}
			QName name = (QName) lhs;
			return matches(name);
		}
		else if (lhs instanceof AnySymbol) {
			AnySymbol symbol = (AnySymbol) lhs;
			if (symbol._qualifier == _qualifier
				&& symbol._processContents == _processContents
				&& areTheyEqual(symbol._uris, _uris)) {
				return true;
			}
			return false;
		}
		else if (lhs instanceof Symbol) {
			Symbol symbol = (Symbol) lhs;
			QName id = (QName) symbol.getID();
			return equals(id);
		}
		else {
			return false;
		}
	}

	private boolean matches(QName name) {
		
		if (_qnames != null) {
			// The sibling marker rejects packets already bound to a declaration, and the defined
			// marker rejects names the validator resolves; the sibling check wins when both are
			// present.
			if (_qnames.contains(Any.QN_SIBLING)) {
				if (name instanceof QNamePacket) {
					QNamePacket qnp = (QNamePacket) name;
					if (qnp.getElementDeclaration() != null) {
						return false;		//not this element!
					}
				}
			}
			else if (_qnames.contains(Any.QN_DEFINED)) {
				if (name instanceof QNamePacket) {
					QNamePacket qnp = (QNamePacket) name;
					if (qnp._validator.retrieveElementDecl(name) != null) {
						return false;		//not this element!
					}
				}
			}
		}
		
		if (_qnames != null && _qnames.contains(name)) {
			return false;
		}
		
		if (_qualifier == 0) {
			return true;
		}
		
		String ns = name.getNamespace();
		// Unqualified names are looked up under a fixed key, so the URI set can list them like a
		// namespace.
		if (ns == null) {
			ns = "$$unqualified";
		}
		
		// Qualifier 1 accepts names outside the set, or all names if the set is null; 2 accepts
		// only names inside it; any other value accepts none.
		if (_qualifier == 1) {
			return _uris == null || !_uris.contains(ns);
		}
		else if (_qualifier == 2) {
			return _uris != null && _uris.contains(ns);
		}
		else {
			return false;
		}
	}

	private boolean areTheyEqual(HashSet a, HashSet b) {

		if (a == b) {
			return true;
		}
		// A null set gets size -1, so null and empty sets differ; equal sizes plus a subset check
		// mean the sets are equal.
		int sizeOfA = -1;
		int sizeOfB = -1;

		if (a != null) {
			sizeOfA = a.size();
		}

		if (b != null) {
			sizeOfB = b.size();
		}

		if (sizeOfA == sizeOfB) {
			Iterator it = a.iterator();
			boolean result = true;
			while (it.hasNext()) {
				if (!b.contains(it.next())) {
					result = false;
					break;
				}
			}
			return result;
		}
		else {
			return false;
		}
	}

	static final Symbol createAny(
		Object id,
		int qualifier,
		HashSet uris,
		int processContents,
		HashSet qnames) {

		return new AnySymbol(id, qualifier, uris, processContents, qnames);
	}

	void contribute(QName name) {
	
		QNamePacket pkt = (QNamePacket)name;
		pkt.setMatchedByAny(true);
		pkt.setProcessContents(_processContents);
	}

}
