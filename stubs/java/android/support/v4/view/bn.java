// Stand-in for the support library's obfuscated interface android.support.v4.view.bn, which no published jar
// holds; the app's CompatViewCallback extends it and calls none of its members.
package android.support.v4.view;

public interface bn {
}
