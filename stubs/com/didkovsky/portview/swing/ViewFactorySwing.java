// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.didkovsky.portview.swing;

/**
 * No members here, unlike the library's view factory.
 */
public class ViewFactorySwing {
}
