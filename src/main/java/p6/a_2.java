package p6;

import java.io.IOException;

import l6.b0_2;
import l6.h0_2;
import l6.y_2;

/**
 * Gets a codec from exchange.g, records the new c_2 on the exchange, then continues the chain with
 * it.
 */
public final class a_2 implements y_2 {
  public static final a_2 a = new a_2();

  @Override public h0_2 a(y_2.a_2 chain) {
    try {
      q6.g_2 realChain = (q6.g_2) chain;
      e_2 exchange = realChain.b;

      // The state is checked under lock: m must be set, and l and k must be clear.
      synchronized(exchange) {
        if (!exchange.m) throw new IllegalStateException("released".toString());
        if (exchange.l) throw new IllegalStateException("Check failed.".toString());
        if (exchange.k) throw new IllegalStateException("Check failed.".toString());
      }
      d_2 finder = exchange.g;
      b0_2 client = exchange.q;
      q6.d_2 exchangeCodec;
      try {
        // The final argument is true for every method except GET.
        exchangeCodec = finder.a(
            realChain.g, realChain.h, realChain.i, client.B, client.g, !j2.a_2.b(
                realChain.f.c, "GET")).k(client, realChain);
      } catch (k_2 e) {
        // The finder is told of each failure. Plain IOExceptions are wrapped in k_2.
        finder.c(e.b);
        throw e;
      } catch (IOException e) {
        finder.c(e);
        throw new k_2(e);
      }
      c_2 connection = new c_2(exchange, exchange.c, finder, exchangeCodec);
      exchange.j = connection;
      exchange.o = connection;

      synchronized(exchange) {
        exchange.k = true;
        exchange.l = true;
      }
      // Cancellation is checked only after the connection is recorded.
      if(exchange.n) throw new IOException("Canceled");
      return q6.g_2.a(realChain, 0, connection, null, 0, 0, 0, 61).b(realChain.f);
    } catch (Throwable thrown) {
      // Rethrows the original throwable unchanged.
      throw sneakyThrow(thrown);
    }
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
