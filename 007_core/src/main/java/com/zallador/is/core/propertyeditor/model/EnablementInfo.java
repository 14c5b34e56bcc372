/*
 * Decides whether something is enabled for a given DOM node, using a rule read from an XML
 * element. A child entry takes priority and requires DOMHelper.findNode to locate the stored tag
 * under the node. A parent entry requires some ancestor with that name. With no entry, every node
 * passes.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.propertyeditor.Constants;
import com.zallador.is.core.utils.DOMHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EnablementInfo implements Constants {

    private boolean _isChild;
    private boolean _isParent;
    private String  _nodeTagName;

    public EnablementInfo(Element elem) {
        Node childNode = DOMHelper.findNode(elem, "child");
        if (childNode != null) {
            _nodeTagName = DOMHelper.findNodeValue(childNode, "child");
            _isChild = true;
        }
        else {
            Node parentNode = DOMHelper.findNode(elem, "parent");
            if (parentNode != null) {
               _nodeTagName = DOMHelper.findNodeValue(parentNode, "parent");
               _isParent = true;
            }
        }
    }

    /**
     * Parents are compared by getNodeName, which includes any namespace prefix. A node with no
     * parent fails a parent rule at once.
     */
    public boolean isEnablementMet(Node node) {
        if (_isChild) {
            Node childNode = DOMHelper.findNode(node, _nodeTagName);
            if (childNode != null) return true;
        } else if (_isParent) {
            Node parentNode = node.getParentNode();
            while (parentNode != null) {
                if (parentNode.getNodeName().equals(_nodeTagName)) return true;
                parentNode = parentNode.getParentNode();
            }
        } else {
            return true;
        }
        return false;
    }
}
