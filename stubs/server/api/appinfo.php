{"status":1,"did":7001}
