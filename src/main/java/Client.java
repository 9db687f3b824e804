import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class Client {

	private Socket sock;

	private ObjectOutputStream outs;

	private ObjectInputStream ins;

	private ServerSocket server;

	private boolean running;

	public int start, stop;

	public Client(){}

	/**
	 * Creates an object of type Client. 
	 * Listens on port basePort + offset of the local host,
	 * accepts one connection and opens an
	 * ObjectOutput- and ObjectInputStream on it.
	 */
	public Client(int basePort, int offset, int start, int stop) {
		try {
			this.server = new ServerSocket(basePort + offset, 0, InetAddress.getLocalHost());
			this.sock = server.accept();
			this.outs = new ObjectOutputStream(sock.getOutputStream());
			this.ins = new ObjectInputStream(sock.getInputStream());
			this.start = start; this.stop = stop;
			running = true;
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	
	/**
	 * @return an ObjectOutputStream
	 */
	public ObjectOutputStream getOOS() {
		return outs;
	}

	
	/**
	 * @return an ObjectInputStream
	 */
	public ObjectInputStream getOIS() {
		return ins;
	}
	
	/**
	 * @return true if the client is running.
	 */
	public boolean isRunning(){
		return running;
	}
	
	
	public void stopClient() throws Exception{
		running = false;
		try {
			sock.close();
			server.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public InetAddress getIP(){
		return sock.getInetAddress();
		}

}
