/*
 * Wraps eleven captured values in a two-argument function object so they can be handed over before
 * the call happens. When invoked, it forwards them, together with the composer and the integer it
 * is called with, to StatefulContent.showIndicator.
 */
package app.comment;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class StatefulContentLambda implements Function2 {
    public final MutableState firstState;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final boolean firstFlag;
    public final String text;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final MutableIntState intState;
    public final MutableState fourthState;
    public final MutableState fifthState;
    public final List items;

    /**
     * The parameter order is the same order in which invoke passes the values to showIndicator,
     * not the order the fields are declared in. Keep the two in step when adding or reordering
     * values.
     */
    public StatefulContentLambda(MutableState firstState, boolean firstFlag, String text, MutableState secondState, MutableState thirdState, MutableIntState intState, MutableState fourthState, MutableState fifthState, List items, boolean secondFlag, boolean thirdFlag) {
        this.firstState = firstState;
        this.firstFlag = firstFlag;
        this.text = text;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.intState = intState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.items = items;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return StatefulContent.showIndicator(this.firstState, this.firstFlag, this.text, this.secondState, this.thirdState, this.intState, this.fourthState, this.fifthState, this.items, this.secondFlag, this.thirdFlag, (Composer) obj, ((Integer) obj2).intValue());
    }
}
