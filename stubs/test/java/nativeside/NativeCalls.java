/*
 * Stand-in for the game's native libraries (libgame.so and friends, not in this project): the
 * Shadow* classes beside this one take the place of each class's native methods, and every call
 * they get is recorded here, in order, with its arguments. Natives that return a value answer
 * what a test or the start set with answer(name, value), or the type's default.
 */
package nativeside;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeCalls {
  /** One native call: "Class.method" and its arguments. */
  public static final class Call {
    public final String name;
    public final Object[] args;

    Call(String name, Object[] args) {
      this.name = name;
      this.args = args;
    }

    public Object arg(int index) {
      return args[index];
    }

    @Override
    public String toString() {
      return name + Arrays.deepToString(args);
    }
  }

  private static final List<Call> calls = new ArrayList<>();
  private static final Map<String, Object> answers = new HashMap<>();

  private NativeCalls() {
  }

  static synchronized Call record(String name, Object... args) {
    Call call = new Call(name, args);
    calls.add(call);
    return call;
  }

  static synchronized Object answer(Call call, Object fallback) {
    return answers.containsKey(call.name) ? answers.get(call.name) : fallback;
  }

  /** Sets what the native "Class.method" returns from now on. */
  public static synchronized void setAnswer(String name, Object value) {
    answers.put(name, value);
  }

  /** Every call so far, oldest first. */
  public static synchronized List<Call> all() {
    return new ArrayList<>(calls);
  }

  /** The calls to "Class.method", oldest first. */
  public static synchronized List<Call> named(String name) {
    List<Call> found = new ArrayList<>();
    for (Call call : calls) {
      if (call.name.equals(name)) {
        found.add(call);
      }
    }
    return found;
  }

  /** The newest call to "Class.method", or null. */
  public static synchronized Call last(String name) {
    List<Call> found = named(name);
    return found.isEmpty() ? null : found.get(found.size() - 1);
  }

  /** Forgets the calls and the answers. */
  public static synchronized void reset() {
    calls.clear();
    answers.clear();
  }
}
