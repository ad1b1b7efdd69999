// Stand-in for the Icepick library (not served by Maven Central): marks a field that
// Icepick.saveInstanceState and restoreInstanceState keep through its Bundler.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
    Class<? extends Bundler> value();
}
