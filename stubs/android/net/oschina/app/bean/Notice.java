// Stand-in for the outside notice bean: only what jsy.xxtstart.ui.Main declares.
package net.oschina.app.bean;

public class Notice {
}
