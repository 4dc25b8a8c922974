package com.dorrerio.monitoring.syntheticMonitor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Standalone console program. It opens two client connections and echoes back whatever each peer
 * sends, logging selector activity to stdout.
 */
public class SelectSockets {
  public static int PORT_NUMBER = 2000;
  public static String IP = "10.10.50.27";

  Selector selector = null;
  public static void main(String[] argv) throws Exception {
    new SelectSockets().go(argv);
  }

  private SocketChannel makeConnection(int PORT_NUMBER) {
    try {

      SocketChannel channel = SocketChannel.open();
      // Connects in blocking mode first. The channel is switched to non-blocking afterwards
      // because a Selector only accepts non-blocking channels.
      channel.connect(new InetSocketAddress(IP, PORT_NUMBER));

      channel.configureBlocking(false);

      return channel;
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    return null;
  }

  public void go(String argv[]) throws Exception {
    int port = PORT_NUMBER;
    if (argv.length > 0) { // Override default with argument.
      port = Integer.parseInt(argv[0]);
    }
    if (argv.length > 1) { // The host to connect to, in place of the default.
      IP = argv[1];
    }

    selector = Selector.open();
    // Ports step by 5 between connections: with the default, 2000 and then 2005.
    for (int i = 0; i < 2; i++) {
      SocketChannel channel = makeConnection(port);
      registerChannel(selector, channel, SelectionKey.OP_READ);
      port = port + 5;
    }
    while (true) {

      // Blocks until a channel is ready. It can still return 0, for example after wakeup, so that
      // case just loops.
      int num = selector.select();
      if (num == 0)
        continue;
      System.out.println("No of selector = " + num);
      // Retrieve the iterator and iterate through the selected keys
      Iterator<SelectionKey> it = selector.selectedKeys().iterator();

      while (it.hasNext()) {
        SelectionKey sk = (SelectionKey) it.next();

        if (!sk.isValid()) {
          System.out.println(getDateTime() + ",   isValid  Start ");
          continue; // Skip it
        }

        if (sk.isValid() && sk.isReadable()) {
          System.out.println(getDateTime() + ",   isReadable  Start ");
          
          readDataFromSocket(sk);
          System.out.println(getDateTime() + ",  isReadable  End Read ");
        }
        if (sk.isValid() && sk.isConnectable()) {
          System.out.println("isConnectable ");
          SocketChannel sc = (SocketChannel) sk.channel();
          sc.finishConnect();
          sc.configureBlocking(false);
          sc.register(selector, SelectionKey.OP_READ);
        }
        if (sk.isValid() && sk.isAcceptable()) {
          System.out.println("isAcceptable ");
        }
        if (sk.isValid() && sk.isWritable()) {
          System.out.println("isWritable ");
        }

        // The selector never clears its selected-key set itself. A key left in it would be
        // reported again on the next pass.
        it.remove(); // Remove processed key
      }
    }
  }

  public static String getDateTime() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    Date date = new Date();
    return dateFormat.format(date);
  }

  protected void registerChannel(Selector selector, SelectableChannel channel, int ops) throws Exception {
    // A null channel is ignored. Non-blocking mode must be set before register, which otherwise
    // throws.
    if (channel == null) {
      return; // could happen
    }

    // Set the new channel nonblocking
    channel.configureBlocking(false);

    // Register it with the selector
    channel.register(selector, ops);
  }

  /**
   * A single 1 KiB direct buffer shared by every channel. This works only because keys are handled
   * one at a time on one thread.
   */
  private ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

  protected void readDataFromSocket(SelectionKey key) throws Exception {
    SocketChannel channel = (SocketChannel) key.channel();
    int count;

    buffer.clear(); // Empty buffer
    // Keeps reading until the non-blocking read returns 0 (nothing left for now) or -1 (end of
    // stream).
    while ((count = channel.read(buffer)) > 0) {
      System.out.println(buffer.position());
      buffer.flip(); // Make buffer readable
      System.out.println("After = " + buffer.position());
      // Send the data back; don't assume it goes all at once
      while (buffer.hasRemaining()) {
        channel.write(buffer);
      }
      // Writing back to the same nonblocking channel the data was read from
      // can spin in a busy loop here.
      buffer.clear(); // Empty buffer
      System.out.println("llllllllllllllllllllllllllllllllllllll");
    }
    if (count < 0) {
      // Close channel on EOF, invalidates the key
      channel.close();
    }
  }

  private void sayHello(SocketChannel channel) throws Exception {
    buffer.clear();
    buffer.put("Hi there!\r\n".getBytes());
    buffer.flip();

    channel.write(buffer);
  }
}
