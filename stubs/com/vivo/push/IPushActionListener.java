// Stand-in for vivo Push's IPushActionListener: the state of a push switch call, 0 when it worked.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
